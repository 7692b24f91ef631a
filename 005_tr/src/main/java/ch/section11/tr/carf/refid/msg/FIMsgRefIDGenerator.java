/*
 * Builds and checks Finnish CARF message reference IDs made of CARF, the sending entity's
 * Y-tunnus, the reporting year and a running number, joined by underscores. preTest picks an exact
 * test pattern when checkMsgRefIDPreconditions passes and a generic one otherwise, while
 * getMsgRefID builds the ID through FinlandCarf.
 */
package ch.section11.tr.carf.refid.msg;

import ch.section11.tr.carf.finland.FinlandCarf;
import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.Optional;
import java.util.regex.Pattern;

import javafx.util.Pair;

/**
 * Finland CARF MsgRefId rule class.
 *
 */
public class FIMsgRefIDGenerator extends AbstractMsgRefIDGenerator implements MsgRefIDGenerator {
	private static final String regex = "CARF_[Y-TUNNUS]_[YEAR]_[RUNNING_NO 5 digits]";

	@Override public String getRegex() {
		return regex;
	}

	@Override public boolean isRunningNoRequired() {
		return true;
	}

	@Override public boolean is2ndRunningNoRequired() {
		return false;
	}

	@Override
	protected void preTest(ReferenceIDContext referenceIDContext) {
	  // Pattern.quote wraps the Y-tunnus in \Q...\E, so the hyphen in 1234567-8 is matched
	  // literally; the tail needs at least five digits, so 00042 passes and 42 fails.
	  if(checkMsgRefIDPreconditions(referenceIDContext)) {
	    testRegex = "CARF_" + 
	    Pattern.quote(referenceIDContext.getSendingFiIN().get()) + 
	    "_" + 
	    this.extractReportingYear(referenceIDContext) + 
	    "_[0-9]{" + 5 + ",}";
	  } else {
	    // Without a usable context, the Y-tunnus part accepts any seven digits, a hyphen and one
	    // more digit.
	    testRegex = "CARF_[0-9]{7}-[0-9]_" +
	        YEAR_REGEX + "_" +
	        "[0-9]{" + 5 + ",}";
	  }
	  
	}

	@Override
	protected boolean checkMsgRefIDPreconditions(ReferenceIDContext referenceIDContext) {
	  // The && chain stops before get() is called on an absent value; the year needs only four
	  // leading digits, so any text after them still passes.
	  return super.checkPreconditions(referenceIDContext) &&
	      allArePresent(
  	      referenceIDContext.getSendingFiIN(),
          referenceIDContext.getReportingYear()
        ) && 
          referenceIDContext.getReportingYear().get().matches("\\d{4}.*");
	}

	@Override
	protected String createError(ReferenceIDContext referenceIDContext) {
	  return generateErrorMessage(
	      new Pair<Optional<String>, String>(referenceIDContext.getSendingFiIN(), "sending entity IN (Y-tunnus)"),
	      new Pair<Optional<String>, String>(referenceIDContext.getReportingYear(), "reporting year")
	      );
	}

	@Override
	protected String getMsgRefID(ReferenceIDContext referenceIDContext) {
	  return FinlandCarf.messageRefId("CARF", referenceIDContext.getSendingFiIN().get(), 
	      this.extractReportingYear(referenceIDContext),
	      referenceIDContext.getRunningNumber());
	}
	
  	
}
