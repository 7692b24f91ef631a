/*
 * Builds and checks Liechtenstein CARF message reference IDs: LI, the reporting year, the
 * receiving country code, a dot and an upper-case UUID. preTest sets an exact or a generic test
 * pattern depending on checkMsgRefIDPreconditions, and getMsgRefID assembles the ID from the same
 * parts.
 */
package ch.section11.tr.carf.refid.msg;

import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.Optional;
import java.util.UUID;

import javafx.util.Pair;

/**
 * <h1>Liechtenstein CARF MsgRefId Rules class</h1>
 * 
 *
 */
public class LIMsgRefIDGenerator extends AbstractMsgRefIDGenerator implements MsgRefIDGenerator {
  
  public static final String LI = "LI";
	private static final String regex = "[LI][YEAR][RECEIVING_COUNTRY_CD].[UUID]";

	@Override public String getRegex() {
		return regex;
	}

	/**
	 * No running number is needed because a fresh random UUID already makes each ID distinct.
	 */
	@Override public boolean isRunningNoRequired() {
		return false;
	}

	@Override public boolean is2ndRunningNoRequired() {
		return false;
	}

	@Override
	protected void preTest(ReferenceIDContext referenceIDContext) {
	  if(checkMsgRefIDPreconditions(referenceIDContext)) {
	    // The dot is escaped so it matches only a literal dot; with receiving country CH, the
	    // pattern is LI, then the year, then CH, a dot and the UUID pattern.
	    testRegex = "LI" + 
	    this.extractReportingYear(referenceIDContext) + 
	    referenceIDContext.getReceivingCountryCode().get() + 
	    "\\." + 
	    UUID_REGEX;
	  } else {
	    testRegex = LI + 
	        YEAR_REGEX + 
	        COUNTRY_REGEX + 
	        "\\." + 
	        UUID_REGEX;
	  }
	  
	}

	@Override
	protected boolean checkMsgRefIDPreconditions(ReferenceIDContext referenceIDContext) {
	  // The sending country is not part of this rule; the year must start with four digits.
	  return super.checkPreconditions(referenceIDContext) && 
	      allArePresent(
  	      referenceIDContext.getReportingYear(),
  	      referenceIDContext.getReceivingCountryCode()
          ) && 
          referenceIDContext.getReportingYear().get().matches("\\d{4}.*");
	}

	@Override
	protected String createError(ReferenceIDContext referenceIDContext) {
	  return generateErrorMessage(
      new Pair<Optional<String>, String>(referenceIDContext.getReceivingCountryCode(), "receiving country code"),
      new Pair<Optional<String>, String>(referenceIDContext.getReportingYear(), "reporting year")
    );
	}

	@Override
	protected String getMsgRefID(ReferenceIDContext referenceIDContext) {
	  return LI +
	      this.extractReportingYear(referenceIDContext) +
	      referenceIDContext.getReceivingCountryCode().get() +
	      "." +
	      UUID.randomUUID().toString().toUpperCase();
	}
	
}
