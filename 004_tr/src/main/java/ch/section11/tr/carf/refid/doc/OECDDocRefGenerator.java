/*
 * Builds document reference IDs as sending country code, sending FI IN and an upper-case random
 * UUID, with the same format for FI and AR. Before each test it rebuilds the test regexes, pinned
 * to the context's values when both are present.
 */
package ch.section11.tr.carf.refid.doc;

import ch.section11.tr.carf.refid.RefType;
import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.UUID;
import java.util.function.Function;

import javafx.util.Pair;

/**
 * Reference ID Generator implementing the OECD specification
 */

public class OECDDocRefGenerator extends AbstractSingleFormatDocRefIDGenerator implements Function<ReferenceIDContext, String> {
  private static String fiRegex = null;
  private static String arRegex = null;


  static {
    // Human-readable format descriptions, not regexes; both kinds share one layout.
    fiRegex = "[SENDING_COUNTRY_CD][SENDING_FI_IN][UUID]";
    arRegex = "[SENDING_COUNTRY_CD][SENDING_FI_IN][UUID]";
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


  @Override
  protected void preTest(ReferenceIDContext referenceIDContext) {
    if (checkARPreconditions(referenceIDContext)) {
      // Both regexes are instance fields, so they keep the latest test's values for later getter
      // calls. E.g. country "CH" and IN "ABC" give "CHABC" followed by the UUID pattern.
      fiTestRegex = arTestRegex = referenceIDContext.getSendingCountryCode().get() + referenceIDContext.getSendingFiIN().get() + UUID_REGEX;
    } else {
      // Without both values, accepts any two capital letters, any text, then a UUID.
      fiTestRegex = arTestRegex = COUNTRY_REGEX+".*"+UUID_REGEX;
    }
  }

  @Override
  protected boolean checkFIPreconditions(ReferenceIDContext referenceIDContext) {
    return allArePresent(referenceIDContext.getSendingCountryCode(), referenceIDContext.getSendingFiIN());
  }

  @Override
  protected String createFIError(ReferenceIDContext referenceIDContext) {
    return generateErrorMessage(
        new Pair<>(referenceIDContext.getSendingCountryCode(), "sending country code"),
        new Pair<>(referenceIDContext.getSendingFiIN(), "sending company IN")
    );
  }

  @Override
  protected String getFIDocRefID(ReferenceIDContext referenceIDContext) {
    // Upper-casing is required because UUID_REGEX accepts only A-F, so Java's lowercase UUID text
    // would fail test.
    return referenceIDContext.getSendingCountryCode().get() + referenceIDContext.getSendingFiIN().get() + UUID.randomUUID().toString().toUpperCase();
  }

}
