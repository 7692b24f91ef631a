/*
 * Shared helpers for reference-ID generators: a check that a context exists and carries a
 * reference type, reporting-year extraction, a presence test over optional strings, and an error
 * message that lists missing mandatory fields. Subclasses use the shared error bus and the regex
 * fragments to build and check IDs.
 */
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
   * Only uppercase hex digits match, so any UUID tested against this must be upper-cased.
   */
  public static String UUID_REGEX = "[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}";
  public static String YEAR_REGEX = "20[0-9]{2}";
  public static String COUNTRY_REGEX = "[A-Z]{2}";


  protected boolean checkPreconditions(ReferenceIDContext referenceIDContext) {
    return referenceIDContext != null && referenceIDContext.getRefType().isPresent();
  }


  protected String extractReportingYear(ReferenceIDContext referenceIDContext) {
    if (referenceIDContext.getReportingYear().isPresent()) {
      // Keeps the first four characters, e.g. "2024-12-31" gives "2024"; a value shorter than four
      // characters throws StringIndexOutOfBoundsException.
      return referenceIDContext.getReportingYear().get().substring(0, 4);
    } else {
      return "";
    }
  }

  @SafeVarargs
  protected final boolean allArePresent(Optional<String>... requiredStrings) {
    boolean allOK = false;
    if (requiredStrings != null) {
      // An Optional holding an empty string counts as absent; a null array gives false, while an
      // empty one gives true because allMatch over nothing is true.
      allOK = Arrays.stream(requiredStrings).allMatch(s -> s.isPresent() && (!s.get().isEmpty()));
    }
    return allOK;
  }

  @SafeVarargs
  protected final String generateErrorMessage(Pair<Optional<String>, String>... mandatoryFields) {
    String retVal = "";
    if (mandatoryFields != null) {
      retVal = Arrays.stream(mandatoryFields)
          .filter(Objects::nonNull)
          .filter(f -> {
                boolean valPresen = f.getKey().isPresent() && (!f.getKey().get().isEmpty());
                return !valPresen;
              }
          )
          .map(Pair::getValue)
          .collect(Collectors.joining(", "));
      retVal = "Cannot generated MsgRefID due to missing fields: " + retVal;
    }
    return retVal;
  }


}
