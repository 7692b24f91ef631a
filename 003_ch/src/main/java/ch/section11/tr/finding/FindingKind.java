package ch.section11.tr.finding;

/**
 * The part of a FATCA document a finding belongs to - the level a validation
 * error or warning is reported on.
 */
public enum FindingKind {

	/** The whole XML file, not a particular part of it. */
	MESSAGE("Message"),
	/** The MessageSpec - MessageSpec/MessageHeader of a v2.0 document. */
	MESSAGE_SPEC("Message header"),

	/** A reporting financial institution. */
	REPORTING_FI("Reporting FI"),
	/** A reporting group, under its reporting financial institution. */
	REPORTING_GROUP("Reporting group"),

	/** A sponsor entity of a reporting group. */
	SPONSOR("Sponsor"),
	/** An intermediary of a reporting group. */
	INTERMEDIARY("Intermediary"),

	/**
	 * An account report <em>as a whole</em>: none of its parts was singled out.
	 */
	ACCOUNT_REPORT("Account report"),
	/** The account holder of an account report. */
	ACCOUNT_HOLDER("Account holder"),
	/** A controlling person of an account holder. */
	CONTROLLING_PERSON("Controlling person"),
	/** A substantial owner listed at the account report level. */
	SUBSTANTIAL_OWNER("Substantial owner"),
	/** A payment of an account report. */
	PAYMENT("Payment"),

	/** A pool report. */
	POOL_REPORT("Pool report"),
	/** The NilReport of an empty (pool) report. */
	NIL_REPORT("Nil report");

	/**
	 * Only used for display, so it may change without affecting matching.
	 */
	private final String label;

	FindingKind(String label) {
		this.label = label;
	}

	/**
	 * @return the short, user-facing name of the part, used to describe the
	 *         location of a finding
	 */
	public String label() {
		return label;
	}

	/**
	 * @return true if findings of this kind belong to a concrete account report
	 */
	public boolean belongsToAccount() {
		// ACCOUNT_REPORT counts too, but describe and register treat it apart from its inner
		// parts.
		return this == ACCOUNT_REPORT
				|| this == ACCOUNT_HOLDER
				|| this == CONTROLLING_PERSON
				|| this == SUBSTANTIAL_OWNER
				|| this == PAYMENT;
	}


}
