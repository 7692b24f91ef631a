/*
 * Adds Israel's CRS rules to the base validator: it supplies the default country, currency, TIN,
 * reference-id and file-naming rules, and runs three extra checks. The CRS body list must have
 * exactly one entry. Each Reporting FI and account report DocRefId must have a fixed length. The
 * message spec must name IL as both transmitting and receiving country and carry a MessageRefId of
 * fixed length. Every notice is added to the caller's error list, and the body walk opens finding
 * scopes so that notices raised inside it are tied to their body or account.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;
import java.util.Objects;

/** Israel CRS rules, following the Israel Tax Authority technical guidelines. */
public class IsraelValidator extends AbstractBaseCRSValidator {

	/**
	 * Matches the example "IL2017.510556566.001.CRS": 6 + 1 + 9 + 1 + 3 + 1 + 3 = 24 characters.
	 */
	public static final int MESSAGE_REF_ID_LENGTH = 24;
	/**
	 * Matches the example "IL2017CA.510556566.001.CRS.000001": 8 + 1 + 9 + 1 + 3 + 1 + 3 + 1 + 6 =
	 * 33 characters.
	 */
	public static final int DOC_REF_ID_LENGTH = 33;
	public static final String ID_LENGTH_NOTE = "Note: the Israel Tax Authority's technical guidelines describe ";

	@Override
	public String getName() {
		return "Israel";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.IL;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.ILS;
	}

	@Override
	public TinRules tinRule() {
		return TinRules.IL_TIN;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_IL;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_IL;
	}

	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.MSG_REF_EXTEN;
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errs) {
		// A null list adds nothing, but an empty list fails just like two or more bodies, because
		// only a size of exactly 1 passes.
		if (Objects.nonNull(crsBodyList) && crsBodyList.size() != 1) {
			errs.add("Only one CRSBody element (Reporting FI) allowed for reporting to Israel");
		}
	}

	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errs) {
		if (Objects.isNull(crsDoc)) return;
		for (final var crsBody : crsDoc.getCrsBody()) {
			if (Objects.isNull(crsBody)) {continue;}
			// The scope is opened only after the null check, so a null body is skipped without a
			// location scope.
			try (FindingRecorder.Scope body = findings.enter(crsBodyLocation(crsBody))) {
				if (Objects.nonNull(crsBody.getReportingFI())) {
					checkDocRefIdLength(crsBody.getReportingFI().getDocSpec(), "the Reporting FI", errs);
				}
				for (final var group : crsBody.getReportingGroup()) {
					if (Objects.isNull(group)) {continue;}
					for (final CorrectableAccountReportType acctRep : group.getAccountReport()) {
						if (Objects.isNull(acctRep)) {continue;}
						// Each account gets its own scope, so a length notice points at that
						// account, and the text also names its account number.
						try (FindingRecorder.Scope acctScope = findings.enter(accountLocation(acctRep))) {
							checkDocRefIdLength(acctRep.getDocSpec(),
									"account " + crsUtils.getAcctHoldAccountNumber(acctRep), errs);
						}
					}
				}
			}
		}
	}

	private static void checkDocRefIdLength(DocSpecType docSpec, String what, List<String> errs) {
		// Null, empty or all-space DocRefIds are skipped, so only a present id of the wrong length
		// is reported.
		if (Objects.isNull(docSpec) || isNullOrEmptyOrOnlySpaces(docSpec.getDocRefId())) return;
		final var docRefId = docSpec.getDocRefId();
		if (docRefId.length() != DOC_REF_ID_LENGTH) {
			errs.add(ID_LENGTH_NOTE + "a DocRefId of " + DOC_REF_ID_LENGTH +
					" characters (e.g. IL2017CA.510556566.001.CRS.000001); the DocRefId of " + what +
					" has " + docRefId.length() + ": " + docRefId);
		}
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errs) {
		if (Objects.nonNull(msgSpec)) {
			final var transCC = msgSpec.getTransmittingCountry();
			// A missing country is not reported here; only a present code other than IL is.
			if (Objects.nonNull(transCC) && !CountryCodeType.IL.equals(transCC))
				errs.add("Transmitting Country Code must be set to IL, found: " + transCC);

			final var recCC = msgSpec.getReceivingCountry();
			if (Objects.nonNull(recCC) && !CountryCodeType.IL.equals(recCC))
				errs.add("Receiving Country Code must be set to IL, found: " + recCC);

			final var msgRefId = msgSpec.getMessageRefId();
			if (!isNullOrEmptyOrOnlySpaces(msgRefId) && msgRefId.length() != MESSAGE_REF_ID_LENGTH) {
				errs.add(ID_LENGTH_NOTE + "a MessageRefId of " + MESSAGE_REF_ID_LENGTH +
						" characters (e.g. IL2017.510556566.001.CRS); found "
						+ msgRefId.length() + ": " + msgRefId);
			}
		}
	}
}
