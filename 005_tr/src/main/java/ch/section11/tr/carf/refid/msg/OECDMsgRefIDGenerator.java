/*
 * Builds and checks the default OECD CARF message reference ID: sending country code, reporting
 * year, receiving country code and an upper-case UUID, joined with no separators. preTest sets an
 * exact test pattern from the context when all three values are present and a generic one
 * otherwise, and getMsgRefID builds the ID from the same parts.
 */
package ch.section11.tr.carf.refid.msg;

import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.Optional;
import java.util.UUID;

import javafx.util.Pair;

/**
 * <h1>Default OECD MsgRefId Rules Class</h1> The message reference ID has the
 * following structure: SENDING_COUNTRY_CD YEAR<br/>
 * RECEIVING_COUNTRY_CD UUID<br/>
 *
 */
public class OECDMsgRefIDGenerator extends AbstractMsgRefIDGenerator implements MsgRefIDGenerator {
	private static String regex = "[SENDING_COUNTRY_CD][YEAR][RECEIVING_COUNTRY_CD][UUID]";

	@Override public String getRegex() {
		return regex;
	}

	@Override public boolean isRunningNoRequired() {
		return false;
	}

	@Override public boolean is2ndRunningNoRequired() {
		return false;
	}

	@Override
	protected void preTest(ReferenceIDContext referenceIDContext) {
	  if(checkMsgRefIDPreconditions(referenceIDContext)) {
	    testRegex = referenceIDContext.getSendingCountryCode().get() + 
	    this.extractReportingYear(referenceIDContext) +
	    referenceIDContext.getReceivingCountryCode().get() +
	    UUID_REGEX;
	  } else {
	    // The generic pattern takes two upper-case letters, a year from 2000 to 2099 and two more
	    // letters, so CH2024DE followed by whatever UUID_REGEX accepts will match.
	    testRegex = "[A-Z]{2}20[0-9]{2}[A-Z]{2}" + UUID_REGEX;
	  }
	  
	}

	@Override
	protected boolean checkMsgRefIDPreconditions(ReferenceIDContext referenceIDContext) {
	  // Only presence is checked here, with no four-digit test on the year as in the LI and FI
	  // rules.
	  return super.checkPreconditions(referenceIDContext) && 
	      allArePresent(
  	    referenceIDContext.getSendingCountryCode(),
  	    referenceIDContext.getReportingYear(),
  	    referenceIDContext.getReceivingCountryCode()
	      );
	}

	@Override
	protected String createError(ReferenceIDContext referenceIDContext) {
	  return generateErrorMessage(
	      new Pair<Optional<String>, String>(referenceIDContext.getSendingCountryCode(), "sending country code"),
	      new Pair<Optional<String>, String>(referenceIDContext.getReceivingCountryCode(), "receiving country code"),
	      new Pair<Optional<String>, String>(referenceIDContext.getReportingYear(), "reporting year")
	      );
	}

	@Override
	protected String getMsgRefID(ReferenceIDContext referenceIDContext) {
	  // Each call returns a different ID because the UUID is random.
	  return referenceIDContext.getSendingCountryCode().get() + 
	      this.extractReportingYear(referenceIDContext) +
	      referenceIDContext.getReceivingCountryCode().get() +
	      UUID.randomUUID().toString().toUpperCase();
	}
	
  

	
}
