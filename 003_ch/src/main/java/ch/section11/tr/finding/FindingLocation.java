package ch.section11.tr.finding;

import java.util.Objects;

/**
 * The location of a single finding (a validation error or warning) in a FATCA
 * document, expressed by the identities the document itself uses - the
 * <em>DocRefId</em>s of its report parts and the AccountNumber, always as a
 * hierarchy:
 * <pre>
 * Message
 *   Message header
 *   Reporting FI
 *     Reporting group
 *       Sponsor | Intermediary | Account report
 *         Account holder
 *           Controlling person | Substantial owner
 *         Payment
 * </pre>
 * <p>
 * Locations are immutable; the {@code with*} methods return copies.
 */
public final class FindingLocation {

	private final FindingKind kind;
	/** DocRefId of the part the finding addresses; may be null. */
	private final String docRefId;
	/** AccountNumber of the enclosing account report; may be null. */
	private final String accountNumber;
	/** DocRefId of the enclosing reporting FI. */
	private final String reportingFiDocRefId;
	/** Name of the offending XML element. May be null. */
	private final String element;
	/**
	 * Structural XPath-like location path ({@code /Message/AccountReport[1]/AccountHolder/Individual}).
	 * May be null for locations without a meaningful path.
	 */
	private final String path;
	/** Index of the part within its siblings, or -1. */
	private final int index;
	/**
	 * The object of the model part the finding addresses. Compared by identity.
	 */
	private final Object subject;

	private FindingLocation(FindingKind kind, String docRefId, String accountNumber,
			String reportingFiDocRefId, String element, String path, int index, Object subject) {
		// Blank texts are stored as null and a negative index becomes -1, so "" and null or -5 and
		// -1 compare equal.
		this.kind = Objects.requireNonNull(kind, "kind");
		this.docRefId = blankToNull(docRefId);
		this.accountNumber = blankToNull(accountNumber);
		this.reportingFiDocRefId = blankToNull(reportingFiDocRefId);
		this.element = blankToNull(element);
		this.path = blankToNull(path);
		this.index = index < 0 ? -1 : index;
		this.subject = subject;
	}

	private static String blankToNull(String value) {
		// Values that are not blank are kept untrimmed.
		return value == null || value.trim().isEmpty() ? null : value;
	}

	/**
	 * A location of the given kind carrying no identities yet.
	 *
	 * @param kind the part of the document the finding addresses
	 *
	 * @return the location
	 */
	public static FindingLocation of(FindingKind kind) {
		return new FindingLocation(kind, null, null, null, null, null, -1, null);
	}

	/**
	 * @param newKind the kind of the inner part the finding addresses
	 *
	 * @return a location in a lower layer of the hierarchy, carrying over this
	 *         location's identities
	 */
	public FindingLocation within(FindingKind newKind) {
		// Element, path and index describe the outer part, so they are dropped; the DocRefIds,
		// account number and subject carry over.
		return new FindingLocation(newKind, docRefId, accountNumber, reportingFiDocRefId, null, null, -1, subject);
	}

	/**
	 * @param value the DocRefId of the addressed part
	 *
	 * @return a copy with the DocRefId set
	 */
	public FindingLocation withDocRefId(String value) {
		return new FindingLocation(kind, value, accountNumber, reportingFiDocRefId, element, path, index, subject);
	}

	/**
	 * @param value the AccountNumber of the enclosing account report
	 *
	 * @return a copy with the AccountNumber set
	 */
	public FindingLocation withAccountNumber(String value) {
		return new FindingLocation(kind, docRefId, value, reportingFiDocRefId, element, path, index, subject);
	}

	/**
	 * @param value the DocRefId of the enclosing reporting FI
	 *
	 * @return a copy with the reporting FI DocRefId set
	 */
	public FindingLocation withReportingFiDocRefId(String value) {
		return new FindingLocation(kind, docRefId, accountNumber, value, element, path, index, subject);
	}

	/**
	 * @param value the name of the offending XML element
	 *
	 * @return a copy with the element name set
	 */
	public FindingLocation withElement(String value) {
		return new FindingLocation(kind, docRefId, accountNumber, reportingFiDocRefId, value, path, index, subject);
	}

	/**
	 * @param value the structural location path
	 *
	 * @return a copy with the path set
	 */
	public FindingLocation withPath(String value) {
		return new FindingLocation(kind, docRefId, accountNumber, reportingFiDocRefId, element, value, index, subject);
	}

	/**
	 * @param value the index of the part within its siblings
	 *
	 * @return a copy with the index set
	 */
	public FindingLocation withIndex(int value) {
		return new FindingLocation(kind, docRefId, accountNumber, reportingFiDocRefId, element, path, value, subject);
	}

	/**
	 * @param value the model object the finding addresses
	 *
	 * @return a copy with the subject set
	 */
	public FindingLocation withSubject(Object value) {
		return new FindingLocation(kind, docRefId, accountNumber, reportingFiDocRefId, element, path, index, value);
	}

	/**
	 * @return the part of the document the finding addresses
	 */
	public FindingKind getKind() {
		return kind;
	}

	/**
	 * @return the DocRefId of the addressed part, or null if not known
	 */
	public String getDocRefId() {
		return docRefId;
	}

	/**
	 * @return the AccountNumber of the enclosing account report, or null
	 */
	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * @return the DocRefId of the enclosing reporting FI, or null
	 */
	public String getReportingFiDocRefId() {
		return reportingFiDocRefId;
	}

	/**
	 * @return the name of the offending XML element, or null
	 */
	public String getElement() {
		return element;
	}

	/**
	 * @return the structural XPath-like location path, or null for locations
	 * 		without one
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the model object the finding addresses, or null
	 */
	public Object getSubject() {
		return subject;
	}

	/**
	 * @return the index of the addressed part within its siblings, or -1 for
	 * 		locations without one
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * A short, human-readable description of the location, rendered from the
	 * label of the part and the identities available ("Account holder",
	 * "Payment 2 - account ACC-2", "Account report ACC-2 (DocRefId AC-1)").
	 *
	 * @return the description
	 */
	public String describe() {
		StringBuilder text = new StringBuilder(kind.label());
		if (index >= 0) {
			// Shown one higher than stored, so index 1 prints as "Payment 2".
			text.append(' ').append(index + 1);
		}
		// Inner parts of an account name it as " - account ACC-2"; everything else appends the
		// number directly, as in "Account report ACC-2".
		if (kind.belongsToAccount() && kind != FindingKind.ACCOUNT_REPORT) {
			if (accountNumber != null) {
				text.append(" - account ").append(accountNumber);
			}
		}
		else if (accountNumber != null) {
			text.append(' ').append(accountNumber);
		}
		if (docRefId != null) {
			text.append(" (DocRefId ").append(docRefId).append(')');
		}
		if (element != null) {
			text.append(", element ").append(element);
		}
		return text.toString();
	}

	/**
	 * Derives a location from a structural path of the form
	 * {@code /Message/AccountReport[2]/AccountHolder}. The kind is taken from
	 * the last path segment naming a known document part; only controlling
	 * persons, substantial owners, payments and pool reports keep the bracket
	 * index. The given DocRefId is attached to every part except reporting
	 * groups and the message header.
	 *
	 * @param path the structural path, like {@code /Message/ReportingGroup[1]}
	 * @param fallbackDocRefId the DocRefId to attach - may be null
	 *
	 * @return the location, or null if no part can be derived from the path
	 */
	public static FindingLocation fromPath(String path, String fallbackDocRefId) {
		if (path == null || path.isEmpty()) return null;
		FindingKind found = null;
		int foundIndex = -1;
		// The leading slash yields an empty first segment, which maps to no kind. Later known
		// segments override earlier ones, so "/Message/AccountReport[2]/AccountHolder/Individual"
		// gives ACCOUNT_HOLDER with index -1.
		for (String segment : path.split("/")) {
			String name = segment;
			int idx = -1;
			int bracket = segment.indexOf('[');
			// A bracket at position 0 is not split off. A non-numeric index such as "[x]" becomes
			// -1.
			if (bracket > 0 && segment.endsWith("]")) {
				name = segment.substring(0, bracket);
				try {
					idx = Integer.parseInt(segment.substring(bracket + 1, segment.length() - 1));
				}
				catch (NumberFormatException ignore) {
					idx = -1;
				}
			}
			FindingKind kind = kindOfSegment(name);
			if (kind != null) {
				found = kind;
				foundIndex = (kind == FindingKind.CONTROLLING_PERSON || kind == FindingKind.SUBSTANTIAL_OWNER
						|| kind == FindingKind.PAYMENT || kind == FindingKind.POOL_REPORT) ? idx : -1;
			}
		}
		if (found == null) return null;
		FindingLocation location = FindingLocation.of(found).withIndex(foundIndex).withPath(path);
		// Reporting groups and the message header never get the DocRefId.
		if (found != FindingKind.REPORTING_GROUP && found != FindingKind.MESSAGE_SPEC) {
			location = location.withDocRefId(fallbackDocRefId);
		}
		return location;
	}

	private static FindingKind kindOfSegment(String name) {
		switch(name) {
		// Both header element names map to the same kind.
		case "MessageSpec":
			return FindingKind.MESSAGE_SPEC;
		case "MessageHeader":
			return FindingKind.MESSAGE_SPEC;
		case "ReportingFI":
			return FindingKind.REPORTING_FI;
		case "ReportingGroup":
			return FindingKind.REPORTING_GROUP;
		case "Sponsor":
			return FindingKind.SPONSOR;
		case "Intermediary":
			return FindingKind.INTERMEDIARY;
		case "AccountReport":
			return FindingKind.ACCOUNT_REPORT;
		case "AccountHolder":
			return FindingKind.ACCOUNT_HOLDER;
		case "ControllingPerson":
			return FindingKind.CONTROLLING_PERSON;
		case "SubstantialOwner":
			return FindingKind.SUBSTANTIAL_OWNER;
		case "Payment":
			return FindingKind.PAYMENT;
		case "PoolReport":
			return FindingKind.POOL_REPORT;
		case "NilReport":
			return FindingKind.NIL_REPORT;
		default:
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		// The subject is compared by identity, and hashCode uses its identity hash to match.
		if (this == o) return true;
		if (!(o instanceof FindingLocation)) return false;
		FindingLocation other = (FindingLocation) o;
		return kind == other.kind
				&& index == other.index
				&& Objects.equals(docRefId, other.docRefId)
				&& Objects.equals(accountNumber, other.accountNumber)
				&& Objects.equals(reportingFiDocRefId, other.reportingFiDocRefId)
				&& Objects.equals(element, other.element)
				&& Objects.equals(path, other.path)
				&& subject == other.subject;
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, docRefId, accountNumber, reportingFiDocRefId, element, path, index,
				System.identityHashCode(subject));
	}

	@Override
	public String toString() {
		// The subject is left out of the text.
		return "FindingLocation{" + kind
				+ (docRefId == null ? "" : ", docRefId=" + docRefId)
				+ (accountNumber == null ? "" : ", account=" + accountNumber)
				+ (reportingFiDocRefId == null ? "" : ", fi=" + reportingFiDocRefId)
				+ (index < 0 ? "" : ", index=" + index)
				+ (element == null ? "" : ", element=" + element)
				+ (path == null ? "" : ", path=" + path)
				+ "}";
	}

}
