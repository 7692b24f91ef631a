package ch.section11.tr.carf.refid.msg;

/**
 * Enum for different MsgRefID rules.
 */
public enum MsgRefIDRules {
	/** Default OECD CARF MsgRefId rules. */
	OECD(new OECDMsgRefIDGenerator(), "OECD default"),

	/** STV - Liechtenstein CARF MsgRefId rules. */
	LI(new LIMsgRefIDGenerator(), "Liechtenstein CARF (STV)"),
  
  /** Vero - Finland CARF MsgRefId rules. */
	FI(new FIMsgRefIDGenerator(), "Finland CARF (Vero)");

	private MsgRefIDRules(MsgRefIDGenerator msgRefIDGenerator, String description) {
		// One generator per constant, shared by every caller for the life of the program, together
		// with the testRegex its preTest assigns.
		this.msgRefIDRule = msgRefIDGenerator;
		this.description = description;
	}

	private MsgRefIDGenerator msgRefIDRule;
	private String description;

	public MsgRefIDGenerator getMsgRefIDRule() {
		return msgRefIDRule;
	}

	public String getDescription() {
		return this.msgRefIDRule.getRegex();
	}

}
