/*
 * Checks a parsed FATCA XML 2.0 message tree and appends a readable message for each problem to a
 * caller-supplied list, returning true when the run added no entry except warnings. isValid resets
 * the per-run state, opens the finding recorder over the list, checks the message header, then
 * walks each FATCA block's reporting FI and reporting groups down to sponsor, intermediary,
 * account, pool and nil reports. Each level enters a scoped FindingLocation, so messages added
 * inside it carry the enclosing DocRefId, index, account number and subject. After the walk,
 * whole-document passes check forbidden XML sequences, codes missing from 2.0, and CorrDocRefIds
 * that collide with DocRefIds in the same message.
 */
package ch.section11.tr.fatca;

import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.AcctNumberTypeEnumType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FIAccountNumberType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingLocationSource;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.xml.ForbiddenSequences;
import ch.section11.tr.xml.JaxbTextWalker;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.validator.routines.IBANValidator;
import org.apache.commons.validator.routines.checkdigit.ISINCheckDigit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * checks FATCA documents for technical and business logic correctness to prevent rejections during submissions.
 */
public class FATCA2_0_Validator extends BaseUtils implements FATCAValidator<FATCAOECD>, FindingLocationSource {

	private static final Logger logger = LoggerFactory.getLogger(FATCA2_0_Validator.class);

	/**
	 * Helper used only to build names and account numbers for message text and to read the
	 * reporting-FI TIN used as the GIIN.
	 */
	private Fatca2Utils f2Utils = new Fatca2Utils();
	/**
	 * Filled by validateDocSpec during a run: the first add of an id succeeds and every later add
	 * of the same id fails, which is how duplicates are found. It is null outside isValid, and
	 * validateDocSpec then skips duplicate tracking.
	 */
	private Set<String> docRefSet; // keep track of used document reference IDs
	/**
	 * Each entry is a pair {CorrDocRefId, element description}. Its index matches
	 * corrDocRefLocations, so entry i and location i describe the same DocSpec.
	 */
	private List<String[]> corrDocRefList; // keep track of used corresponding document reference IDs
	// locations captured while corrDocRefId entries are collected; used when reporting at the end of the checks
	private List<FindingLocation> corrDocRefLocations;
	/**
	 * Holds the scope context for the current run. begin and end bracket each isValid call, enter
	 * opens nested scopes, and nearest or current read the context that is open.
	 */
	private final FindingRecorder findings = new FindingRecorder();
	/**
	 * countErrors and isWarning compare against this exact, case-sensitive prefix, so any entry
	 * built with it never makes isValid return false.
	 */
	public static final String WARNING_PREFIX = "WARNING: ";

	@Override
	public FindingLocations findingLocations() {
		// Delegates to the recorder's last(), so the result reflects whatever the recorder kept
		// from the most recent begin/end bracket.
		return findings.last();
	}

	/**
	 * Creates a location of the given kind with the DocRefId of the given DocSpec.
	 */
	private FindingLocation locationOf(FindingKind kind, DocSpecType docSpec) {
		// Looks up the reporting-FI scope that is open around the current one. Its DocRefId
		// becomes the reporting-FI reference for every nested report, sponsor or intermediary.
		FindingLocation fi = findings.nearest(FindingKind.REPORTING_FI);
		// A null docSpec gives a location without a DocRefId rather than failing. Reporting groups
		// use this, because they have no DocSpec of their own.
		return FindingLocation.of(kind)
				.withDocRefId(Objects.nonNull(docSpec) ? docSpec.getDocRefId() : null)
				// if a reporting FI is enclosing, use their refId. Otherwise null (just leave out info).
				.withReportingFiDocRefId(Objects.nonNull(fi) ? fi.getReportingFiDocRefId() : null);
	}

	/**
	 * Creates a {@link FindingLocation} for a sub-part (account holder, substantial owner, payment) of the enclosing
	 * account report, optionally localized to a 0-based <tt>index</tt> inside the parent.
	 *
	 * @param kind
	 *            the kind of element being located
	 * @param index
	 *            0-based index inside the parent, or <tt>-1</tt> for a singular element
	 * @return a location localized inside the current account report, or <tt>null</tt> if there is none
	 */
	private FindingLocation accountPart(FindingKind kind, int index) {
		// Returns null when no account-report scope is open. findings.enter then receives null,
		// which also happens for null pool reports.
		FindingLocation account = findings.nearest(FindingKind.ACCOUNT_REPORT);
		return Objects.nonNull(account) ? account.within(kind).withIndex(index) : null;
	}

	/**
	 * Resolves the location of the given defect path; if the reference names a recorded carrier, the carrier
	 * supplies the account number (for account elements), the reporting-FI DocRefId and the subject.
	 *
	 * @param element the technical element name
	 * @param path the defect path, e.g. {@code FATCA/ReportingGroup[2]/AccountReport[4]/AccountHolder/Individual/Address}
	 * @param reference the extra reference text for cross-checks, otherwise {@code null}
	 * @return the resolved location, or {@code null} if the path is not resolvable
	 */
	private FindingLocation treeLocation(String element, String path, String reference) {
		// An unresolvable path gives null, so the caller reports or locates the message without a
		// location.
		FindingLocation location = FindingLocation.fromPath(path, reference);
		if (Objects.isNull(location)) {
			return null;
		}
		// The reference text is treated as a DocRefId. A recorded element with that id lends its
		// reporting-FI reference and subject to the path-based location.
		FindingLocation carrier = findings.forDocRefId(reference);
		if (Objects.nonNull(carrier)) {
			// The account number is copied only for kinds that belong to an account. This keeps
			// reporting-FI or header elements from showing the account number of the carrier they
			// were matched to.
			location = location
					.withAccountNumber(location.getKind().belongsToAccount() ? carrier.getAccountNumber() : null)
					.withReportingFiDocRefId(carrier.getReportingFiDocRefId())
					.withSubject(carrier.getSubject());
		}
		return location.withElement(element);
	}

	@Override
	public boolean isValid(FATCAOECD fatcaDoc, FatcaDocTypeIndicEnumType docType, ArrayList<String> errors) {
		// A null list is replaced by a local one. The return value still counts the messages added
		// to it.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}

		// This is a snapshot of entries that were already present. Only entries added after this
		// index are counted at the end, so a reused list does not fail a later run.
		int errorsCnt = errors.size();

		// The three collections are recreated for each run, so DocRefIds from an earlier document
		// never count as duplicates here. They are set to null again in finally.
		docRefSet = new HashSet<String>();
		corrDocRefList = new ArrayList<String[]>();
		corrDocRefLocations = new ArrayList<FindingLocation>();

		try {
			// Must come before any report or enter call, because those resolve against the run
			// that begin opened. It is paired with end in finally.
			findings.begin(errors);

			if (Objects.nonNull(fatcaDoc) && Objects.nonNull(docType)) {
				String version = fatcaDoc.getVersion();
				// A missing version is reported but does not stop the run. It only means the 2.0
				// code check below is skipped.
				if (isNullOrEmpty(version)) {
					findings.report(errors, "Missing version information", FindingLocation.of(FindingKind.MESSAGE_SPEC));
				}

				// Any failure while reading the year, such as a null header or reporting period,
				// leaves the flag false. That in turn leaves sponsor requirements enabled.
				boolean isYearBefor2016 = false;
				try {
					isYearBefor2016 = (fatcaDoc.getMessageSpec().getReportingPeriod().getYear() < 2016);
				} catch (Throwable e) {
					// Exception at extracting year - so false is ok
				}

				// message spec (Kopf / Header)
				try (FindingRecorder.Scope scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE_SPEC))) {
					// Header checks run inside a MESSAGE_SPEC scope so their messages are located
					// at the header.
					validateMessageSpec(fatcaDoc.getMessageSpec(), docType, errors);
				}

				// fatca data
				List<FatcaType> fatcaList = fatcaDoc.getFATCA();
				// Both lines are ordinary entries without the warning prefix, so an empty FATCA
				// list always makes isValid return false, even for a nil-report case.
				if (isNullOrEmpty(fatcaList)) {
					try (FindingRecorder.Scope scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
						errors.add("No FATCA Type element, at least one reporting FI with Reporting Group data required. (OK for NilReport)");
						errors.add("\t(This error can be ignored in case a NilReport will be generated)");
					}
				} else {
					// The year flag is passed down because it decides, per reporting FI, whether a
					// missing filer category demands a sponsor.
					validateFATCAList(fatcaList, docType, isYearBefor2016, errors);
				}

				// forbidden XML sequences anywhere in the document
				ForbiddenSequences.checkTree(fatcaDoc, errors,
						(message, element, path, reference) -> findings.locate(message,
								treeLocation(element, path, reference)));

				// Runs only when FatcaVersionCodes identifies the version string as 2.0. Other
				// versions are not checked for these codes.
				if (FatcaVersionCodes.isVersion2_0(version)) {
					checkCodesNotIn2_0(fatcaDoc, errors);
				}

				// check that no corr doc ref id is also used as doc ref id in this message
				checkCorrDocRefIds(errors);

			} else if (Objects.isNull(fatcaDoc)) {
				errors.add("Given FATCA Document is null, no validation possible");
				logger.error("Given FATCA Document is null.");
			} else if (Objects.isNull(docType)) {
				errors.add("Given Document Type is null, please select a document type before validation");
				logger.error("Given Document Document is null.");
			} else {
				errors.add("Nothing to check.");
				logger.error("Nothing to check.");
			}
		} catch (Exception e) {
			// Any exception, including a ClassCastException from a callback, ends the run with one
			// error entry. That entry makes the result false.
			logger.error("Error during validation", e);
			errors.add("Error during validation, check log-file for more information: " + e.getMessage());
		} finally {
			// Clearing the state in finally means the fields never leak between runs, even after
			// an exception.
			docRefSet = null;
			corrDocRefList = null;
			corrDocRefLocations = null;
			findings.end();
		}

		// Example: a list with 2 old entries gets "WARNING: x" and "Missing Document Type..."
		// added. countErrors starts at index 2 and counts 1, so the result is false.
		return countErrors(errors, errorsCnt) == 0;
	}

	/**
	 * reports every CountryCode and CurrCode in the document that is not defined in FATCA XML 2.0.
	 */
	private void checkCodesNotIn2_0(FATCAOECD fatcaDoc, List<String> errors) {
		// Called for each CountryCodeType or CurrCodeType value found in the tree. A null kind
		// means the code exists in 2.0 and nothing is reported.
		JaxbTextWalker.walkEnums(fatcaDoc, (value, element, path, reference) -> {
			String kind = FatcaVersionCodes.kindNotIn2_0(value);
			if (Objects.isNull(kind)) {
				return;
			}
			// A value that is not a CountryCodeType is cast to CurrCodeType. Any other type would
			// throw, and isValid's catch turns that into a single error.
			String code = value instanceof CountryCodeType
					? ((CountryCodeType) value).value()
					: ((CurrCodeType) value).value();
			String message = kind + " " + code
					+ " is not defined in FATCA XML " + "2.0"
					+ " (isofatcatypes 1.1) - choose target version " + "2.0.1"
					+ " or change the value (element " + element + ", path " + path
					+ (isNullOrEmpty(reference) ? "" : ", DocRefId " + reference) + ")";
			findings.report(errors, message, treeLocation(element, path, reference));
		});
	}

	// characters recommended for ref IDs (IRS Publication 5124, section 2.3)
	private static final Pattern RECOMMENDED_REF_ID = Pattern.compile("[A-Za-z0-9+_.\\-]*");

	// minimum Document Reference ID length required by the IRS (IRS Publication 5124, section 4.2.2)
	public static final int MIN_DOC_REF_ID_LENGTH = 21;

	/**
	 * counts genuine errors in a validation checklist, treating entries flagged as best-practice warnings
	 * ({@link #WARNING_PREFIX}) as non-fatal.
	 */
	private static int countErrors(List<String> errors, int from) {
		// Entries before from belong to earlier content of the list and are skipped. Null entries
		// are not warnings, so they are counted as errors.
		int count = 0;
		for (int i = from; i < errors.size(); i++) {
			if (!isWarning(errors.get(i))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * reports whether a validation checklist entry is a best-practice warning rather than a genuine error.
	 */
	public static boolean isWarning(String entry) {
		// A null entry is never a warning. The check is a plain startsWith on the prefix, so
		// leading spaces or a different case make an entry an error.
		return Objects.nonNull(entry) && entry.startsWith(WARNING_PREFIX);
	}

	/**
	 * warns when a ref ID (Document/Message/Corresponding ID) contains characters outside the set the IRS recommends
	 * (IRS Publication 5124, section 2.3): letters, digits, plus, underscore, hyphen and period. The element prefix
	 * keeps the warning contextual.
	 */
	private void checkRefIdCharacters(String value, String field, String elementID, List<String> errors) {
		// Null or empty values return at once, since missing ids are reported by the callers.
		// Example: "AB.12-x_+" matches and passes, while "AB/12" or "AB 12" gets a warning.
		if (isNullOrEmpty(value) || RECOMMENDED_REF_ID.matcher(value).matches()) {
			return;
		}
		// Added with the warning prefix, so unusual characters never make isValid return false on
		// their own.
		errors.add(WARNING_PREFIX + field + " '" + value + "' of " + elementID
				+ " contains characters outside the set recommended by the IRS"
				+ " (letters, digits, '+', '_', '-', '.'; IRS Publication 5124, section 2.3).");
	}


	private void validateFATCAList(List<FatcaType> fatcaList, FatcaDocTypeIndicEnumType docType,
			boolean isBeforeYear2016, ArrayList<String> errors) {
		if (Objects.nonNull(fatcaList)) {
			// Each FATCA block is validated independently. All of them share the per-run DocRefId
			// set, so duplicates across blocks are found.
			for (FatcaType fatcaType : fatcaList) {
				validateFatcaType(fatcaType, docType, errors, isBeforeYear2016);
			}
		}
	}

	private void validateFatcaType(FatcaType fatcaType, FatcaDocTypeIndicEnumType docType, ArrayList<String> errors,
			boolean isYearBefor2016) {
		// A null block is skipped without a message.
		if (Objects.isNull(fatcaType)) {
			return;
		}

		CorrectableReportOrganisationType repFI = fatcaType.getReportingFI();
		// The FI's own DocRefId is used both as the location DocRefId and as the reporting-FI
		// reference. Nested locationOf calls pick it up through nearest(REPORTING_FI).
		String fiDocRefId = Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec()) ? repFI.getDocSpec().getDocRefId() : null;
		try (FindingRecorder.Scope scope = findings.enter(FindingLocation.of(FindingKind.REPORTING_FI)
				.withDocRefId(fiDocRefId)
				// If a reporting FI is entered, its own DocRefId refers to themselves.
				.withReportingFiDocRefId(fiDocRefId)
				.withSubject(repFI))) {
			validateFatcaTypeContent(fatcaType, repFI, docType, errors, isYearBefor2016);
		}
	}

	private void validateFatcaTypeContent(FatcaType fatcaType, CorrectableReportOrganisationType repFI, FatcaDocTypeIndicEnumType docType, ArrayList<String> errors, boolean isYearBefor2016) {
		// When there is no reporting FI, these defaults apply: an empty GIIN turns off the
		// GIIN-prefix checks in validateDocSpec, and no sponsor is demanded.
		boolean isSponsorRequired = false;
		boolean isSponsorSet = false;
		String giin = "";
		String repFIName = "";
		if (Objects.nonNull(repFI)) {
			// The reporting FI's TIN serves as the GIIN that DocRefIds in all its groups are
			// expected to start with.
			giin = Fatca2Utils.getReportingFiTIN(repFI);
			repFIName = f2Utils.getReportingFiName(repFI);
			// Worked out once per FATCA block and passed to every group, so each group without a
			// sponsor gets its own error.
			isSponsorRequired = isSponsorRequired(repFI, isYearBefor2016);
			// Scans all groups of this block. validateReportingFI uses it to flag a filer category
			// that is combined with a sponsor or intermediary.
			isSponsorSet = isSponsorOrIntermediarySet(fatcaType.getReportingGroup());
			validateReportingFI(repFI, docType, isSponsorSet, errors);
		} else {
			errors.add("Reporting group without Reporting FI information found.");
		}
		
		List<FatcaType.ReportingGroup> repGrpList = fatcaType.getReportingGroup();
		if (isNullOrEmpty(repGrpList)) {
			errors.add("Missing or Empty Reporting Group found. Enter data for at least one Nil-, Account- or Pool-Report.");
		} else {
			// The groups are validated even if the reporting-FI checks found errors, so one run
			// reports as much as possible.
			validateReportingGroupList(fatcaType.getReportingGroup(), docType, isSponsorRequired, giin, repFIName, errors);
		}
	}
	

	/**
	 * Returns true at the first group that has a sponsor or an intermediary, and false for a null
	 * or empty list.
	 */
	private boolean isSponsorOrIntermediarySet(List<FatcaType.ReportingGroup> reportingGroupList) {
		if (!isNullOrEmpty(reportingGroupList)) {
			for (FatcaType.ReportingGroup reportingGroup : reportingGroupList) {
				if (Objects.nonNull(reportingGroup) && (Objects.nonNull(reportingGroup.getSponsor())
						|| Objects.nonNull(reportingGroup.getIntermediary()))) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isSponsorRequired(CorrectableReportOrganisationType repFI, boolean isYearBefore2016) {
		// Example: with no filer category and a reporting period from 2016 onwards this gives
		// true. With a filer category, or a period before 2016, it gives false.
		return Objects.isNull(repFI.getFilerCategory()) && !isYearBefore2016;
	}

	private void validateReportingGroupList(List<FatcaType.ReportingGroup> repGrpList, FatcaDocTypeIndicEnumType docType, boolean isSponsorRequired,
			String giin, String repFIName, ArrayList<String> errors) {
		if (!isNullOrEmpty(repGrpList)) {
			for (int i = 0; i < repGrpList.size(); i++) {
				// Read before the group scope is entered, so the group location shows the
				// reporting FI's subject and not a nested one.
				FindingLocation fi = findings.nearest(FindingKind.REPORTING_FI);
				// Groups have no DocSpec, so the location carries only the reporting-FI reference
				// and the 0-based group index.
				try (FindingRecorder.Scope scope = findings.enter(locationOf(FindingKind.REPORTING_GROUP, null)
						.withIndex(i)
						// Only use the fi's name.
						.withSubject(Objects.nonNull(fi) ? fi.getSubject() : null)
				)) {
					validateReportingGroup(repGrpList.get(i), docType, isSponsorRequired, giin, repFIName, errors);
				}
			}
		}

	}

	private void validateReportingGroup(FatcaType.ReportingGroup repGroup, FatcaDocTypeIndicEnumType docType, boolean isSponsorRequired,
			String giin, String repFIName, ArrayList<String> errors) {
		if (Objects.isNull(repGroup)) {
			return;
		}
		CorrectableReportOrganisationType sponsor = repGroup.getSponsor();
		// Reported per group, so with two sponsor-less groups under such a reporting FI two
		// messages appear.
		if (isSponsorRequired && Objects.isNull(sponsor)) {
			errors.add("Sponsor element required for reporting group, based on reporting FI informations");
		}
		// When the reporting FI has no usable GIIN, the sponsor's TIN takes over as the prefix
		// expected for DocRefIds in this group. giin is a parameter copy, so other groups are not
		// affected.
		if (isSponsorRequired && isNullOrEmptyOrOnlySpaces(giin)) {
			giin = Fatca2Utils.getReportingFiTIN(sponsor);
		}
		// Both calls do nothing for a null sponsor or intermediary, so the order only affects the
		// order of messages.
		validateSponsor(sponsor, docType, giin, errors);
		validateIntermediary(repGroup.getIntermediary(), docType, giin, errors);
		List<CorrectableAccountReportType> accRepList = repGroup.getAccountReport();
		List<CorrectablePoolReportType> poolRepList = repGroup.getPoolReport();
		CorrectableNilReportType nilRep = repGroup.getNilReport();

		// A group needs at least one of the three report kinds. The three calls below still run
		// and each does nothing on null or empty input.
		if (isNullOrEmpty(accRepList) && isNullOrEmpty(poolRepList) && Objects.isNull(nilRep)) {
			errors.add("Found reporting group without a nil-, account- or pool report data");
		}

		validateAccountReportList(accRepList, docType, giin, repFIName, errors);
		validatePoolReportList(poolRepList, docType, giin, repFIName, errors);
		validateNilReport(nilRep, docType, giin, repFIName, errors);
	}

	private void validatePoolReportList(List<CorrectablePoolReportType> poolRepList, FatcaDocTypeIndicEnumType docType, String giin,
			String repFIName, ArrayList<String> errors) {
		if (!isNullOrEmpty(poolRepList)) {
			for (int i = 0; i < poolRepList.size(); i++) {
				CorrectablePoolReportType poolReport = poolRepList.get(i);
				// A null pool report enters a null location, and validatePoolReport then adds
				// nothing for it.
				try (FindingRecorder.Scope scope = findings.enter(Objects.isNull(poolReport) ? null :
						locationOf(FindingKind.POOL_REPORT, poolReport.getDocSpec())
								.withIndex(i)
								.withSubject(poolReport))) {
					validatePoolReport(poolReport, docType, giin, repFIName, errors);
				}
			}
		}
	}

	private void validatePoolReport(CorrectablePoolReportType poolReport, FatcaDocTypeIndicEnumType docType, String giin, String repFIName, ArrayList<String> errors) {
		if (Objects.nonNull(poolReport)) {
			DocSpecType docSpec = poolReport.getDocSpec();

			FatcaAcctPoolReportTypeEnumType poolType = poolReport.getAccountPoolReportType();
			// Element description used in DocSpec messages. It includes the pool type value when
			// one is present.
			String poolElementID = Objects.nonNull(poolType) ? "Pool Report " + poolType.value() + " of " + repFIName : "Pool Report of " + repFIName;
			validateDocSpec(docSpec, errors, docType, giin, poolElementID);
			// poolreport - accountcount
			BigInteger accntCnt = poolReport.getAccountCount();
			// Zero and negative counts give one message, and a missing count gives another.
			// Example: a count of 0 reports "account count <= 0" and a count of 1 passes.
			if (Objects.nonNull(accntCnt) && accntCnt.compareTo(BigInteger.ZERO) <= 0) {
				errors.add("Pool Report account count <= 0 for reporting FI: " + repFIName);
			} else if (Objects.isNull(accntCnt)) {
				errors.add("Missing Pool Report account count for reporting FI: " + repFIName);
			}
			MonAmntType balance = poolReport.getPoolBalance();
			if (Objects.nonNull(balance)) {
				// Pool variant of the balance check. It is called only for a non-null balance,
				// because it reads the balance without a null check.
				validateAccountBalance(balance, repFIName, errors);
			} else {
				errors.add("Missing Pool Report account balance for reporting FI: " + repFIName);
			}
			if (Objects.isNull(poolType)) {
				errors.add("Missing Pool Report Type found for reporting FI: " + repFIName);
			}
		}
	}

	private void validateNilReport(CorrectableNilReportType nilRep, FatcaDocTypeIndicEnumType docType, String giin, String repFIName, ArrayList<String> errors) {
		if (Objects.nonNull(nilRep)) {
			DocSpecType docSpec = nilRep.getDocSpec();
			// The nil report's DocSpec and subject form the location for both the DocSpec messages
			// and the NoAccountToReport message.
			try (FindingRecorder.Scope scope = findings.enter(locationOf(FindingKind.NIL_REPORT, docSpec).withSubject(nilRep))) {
				validateDocSpec(docSpec, errors, docType, giin, "Nil Report of " + repFIName);

				// Only the text "yes", in any letter case, passes. Example: "YES" passes, while
				// "no" or a missing value gives the error.
				if (isNullOrEmpty(nilRep.getNoAccountToReport()) || !"yes".equalsIgnoreCase(nilRep.getNoAccountToReport())) {
					errors.add("NIL Report missing or wrong element: NoAccountToReport for: " + repFIName);
				}
			}
		}
	}

	private void validateAccountReportList(List<CorrectableAccountReportType> accRepList, FatcaDocTypeIndicEnumType docType, String giin,
			String repFIName, ArrayList<String> errors) {
		if (!isNullOrEmpty(accRepList)) {
			// Unlike pool reports, null account reports are skipped before any scope is entered.
			for (CorrectableAccountReportType accReport : accRepList) {
				validateAccountReport(accReport, docType, giin, repFIName, errors);
			}
		}
	}

	private void validateAccountReport(CorrectableAccountReportType acctRep, FatcaDocTypeIndicEnumType docType, String giin, String repFIName, ArrayList<String> errors) {
		if (Objects.nonNull(acctRep)) {
			// The account number is stored in the scope, so every message located inside this
			// account, including holder, owner and payment parts, carries it.
			try (FindingRecorder.Scope scope = findings.enter(locationOf(FindingKind.ACCOUNT_REPORT, acctRep.getDocSpec())
					.withAccountNumber(Objects.nonNull(acctRep.getAccountNumber()) ? acctRep.getAccountNumber().getValue() : null)
					.withSubject(acctRep))) {
				validateAccountReportContent(acctRep, docType, giin, repFIName, errors);
			}
		}
	}

	private void validateAccountReportContent(CorrectableAccountReportType acctRep, FatcaDocTypeIndicEnumType docType, String giin, String repFIName, ArrayList<String> errors) {
		DocSpecType docSpec = acctRep.getDocSpec();
		// The element description uses the account number from the helper, so DocSpec messages
		// name the account.
		validateDocSpec(docSpec, errors, docType, giin, "Account Report " + f2Utils.getAcctHoldAccountNumber(acctRep));

		// The balance and number-format checks run only for a non-empty account number. Otherwise
		// there is one message and neither check runs.
		if (!Objects.isNull(acctRep.getAccountNumber()) && !Objects.isNull(acctRep.getAccountNumber().getValue()) && !acctRep.getAccountNumber().getValue().isEmpty()) {
			// A missing AccountClosed flag is treated as false.
			validateAccountBalance(acctRep.getAccountBalance(),
					Objects.nonNull(acctRep.isAccountClosed()) ? acctRep.isAccountClosed().booleanValue() : false, f2Utils.getAcctHoldAccountNumber(acctRep), errors);
			validateAccountNumber(acctRep.getAccountNumber(), errors);
		} else {
			errors.add("Account without number found (NANUM can be used in case no number exists).");
		}
		// Index -1 marks the holder as a singular part of the account rather than an item in a
		// list.
		try (FindingRecorder.Scope scope = findings.enter(accountPart(FindingKind.ACCOUNT_HOLDER, -1))) {
			validateAccountHolder(acctRep.getAccountHolder(), repFIName + "..." + f2Utils.getAcctHoldAccountNumber(acctRep), errors);
		}

		// substanital owner
		List<SubstantialOwnerType> substOwnerList = acctRep.getSubstantialOwner();
		// For holder types FATCA_103 and FATCA_104 any substantial owner is an error. The owners
		// are still validated below, so their own problems are reported too.
		if (Objects.nonNull(acctRep.getAccountHolder()) && FatcaAcctHolderTypeEnumType.FATCA_103.equals(acctRep.getAccountHolder().getAcctHolderType())) { // Entity Type must be "nonparticipating FFI"
			if (!isNullOrEmpty(substOwnerList)) {
				errors.add("If the entity account holder or payee is a nonparticipating FFI (NPFFI) do not complete the SubstantialOwner element. Account: " + f2Utils.getAcctHoldAccountNumber(acctRep));
			}
		} else if (Objects.nonNull(acctRep.getAccountHolder()) && FatcaAcctHolderTypeEnumType.FATCA_104.equals(acctRep.getAccountHolder().getAcctHolderType())) {
			if (!isNullOrEmpty(substOwnerList)) {
				errors.add("If the entity account holder or payee is an specified US person do not complete the SubstantialOwner element. Account: " + f2Utils.getAcctHoldAccountNumber(acctRep));
			}
		}
		if (!isNullOrEmpty(substOwnerList)) {
			for (int i = 0; i < substOwnerList.size(); i++) {
				// Each owner is located by its 0-based position in the list.
				try (FindingRecorder.Scope scope = findings.enter(accountPart(FindingKind.SUBSTANTIAL_OWNER, i))) {
					validateSubstOwner(substOwnerList.get(i), repFIName, errors);
				}
			}
		}
		List<PaymentType> payList = acctRep.getPayment();
		for (int payIndex = 0; payIndex < payList.size(); payIndex++) {
			PaymentType paymentType = payList.get(payIndex);
			if (Objects.nonNull(paymentType)) {
				// The payment index stays the list position even when null payments are skipped,
				// so locations match the document order.
				try (FindingRecorder.Scope scope = findings.enter(accountPart(FindingKind.PAYMENT, payIndex))) {
					if (Objects.isNull(paymentType.getType())) {
						errors.add("Payment type must not be blank. Account: " + f2Utils.getAcctHoldAccountNumber(acctRep));
					}
					// Only a strictly negative amount fails besides a missing one. Example: -0.01
					// is reported, while 0 and 12.50 pass.
					if (Objects.isNull(paymentType.getPaymentAmnt()) || Objects.isNull(paymentType.getPaymentAmnt().getValue())
							|| paymentType.getPaymentAmnt().getValue().compareTo(new BigDecimal("0")) == -1) {
						errors.add("Payment amount must not be blank or negative. Account: " + f2Utils.getAcctHoldAccountNumber(acctRep));
					}
					// Checked only when an amount element exists, so a missing amount gives one
					// message and not a second one about the currency.
					if (Objects.nonNull(paymentType.getPaymentAmnt()) && Objects.isNull(paymentType.getPaymentAmnt().getCurrCode())) {
						errors.add("Payment must have a currency set. Account: " + f2Utils.getAcctHoldAccountNumber(acctRep));
					}
				}
			}
		}
	}

	private void validateSubstOwner(SubstantialOwnerType substOwnerType, String repFIName, ArrayList<String> errors) {
		// A substantial owner may be an individual or an organisation. Each call returns at once
		// on null, so only the part that is present is checked.
		validateIndividual(substOwnerType.getIndividual(), errors);
		validateOrganisation(substOwnerType.getOrganisation(), repFIName, errors);
	}

	private void validateAccountHolder(AccountHolderType acctHolder, String repFIName, ArrayList<String> errors) {
		// Reported once when neither an individual nor an organisation is present.
		if (Objects.isNull(acctHolder) || (Objects.isNull(acctHolder.getIndividual()) && Objects.isNull(acctHolder.getOrganisation()))) {
			errors.add("Report without Account Holder found.");
		} else {
			// When an individual is present it takes precedence, and the organisation is not
			// checked. The holder type is required only for organisation holders.
			if (Objects.nonNull(acctHolder.getIndividual())) {
				validateIndividual(acctHolder.getIndividual(), errors);
			} else {
				if (Objects.isNull(acctHolder.getAcctHolderType())) {
					errors.add("No account holder type specified for: " + f2Utils.getOrganisationName(acctHolder.getOrganisation()));
				}
				validateOrganisation(acctHolder.getOrganisation(), repFIName, errors);
			}
		}
	}

	private void validateOrganisation(OrganisationPartyType organisation, String repFIName, ArrayList<String> errors) {
		if (Objects.isNull(organisation)) {
			return;
		}
		List<NameOrganisationType> nameList = organisation.getName();
		// An empty name list is reported, but the loop still runs over whatever list is present.
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Organization without name found");
		}
		for (NameOrganisationType nameOrganisationType : nameList) {
			validateOrgaName(nameOrganisationType, repFIName, errors);
		}
		List<AddressType> addressList = organisation.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Organization without address: " + f2Utils.getOrganisationName(organisation));
		}
		for (AddressType addressType : addressList) {
			validateAddress(addressType, errors, f2Utils.getOrganisationName(organisation));
		}
		// Each non-null TIN gets both the empty-value check and the format check. An empty value
		// can therefore produce two messages.
		List<TINType> inList = organisation.getTIN();
		if (Objects.nonNull(inList)) {
			for (TINType organisationINType : inList) {
				if (Objects.nonNull(organisationINType)) {
					if (isNullOrEmpty(organisationINType.getValue())) {
						errors.add("Organisation IN must contain a value: " + f2Utils.getOrganisationName(organisation));
					}
					validatePartyTinFormat(organisationINType, f2Utils.getOrganisationName(organisation), errors);
				}
			}
		}
	}

	private void validateIndividual(PersonPartyType person, ArrayList<String> errors) {
		if (Objects.isNull(person)) {
			return;
		}
		List<NamePersonType> nameList = person.getName();
		// Same pattern as for organisations: an empty name or address list is reported, and then
		// each entry present is checked.
		if (Objects.isNull(nameList) || nameList.isEmpty()) {
			errors.add("Individual without name found");
		}
		for (NamePersonType namePersonType : nameList) {
			validatePersonName(namePersonType, errors);
		}
		List<AddressType> addressList = person.getAddress();
		if (Objects.isNull(addressList) || addressList.isEmpty()) {
			errors.add("Individual without address: " + f2Utils.getIndividualName(person));
		}
		for (AddressType addressType : addressList) {
			validateAddress(addressType, errors, f2Utils.getIndividualName(person));
		}
		List<TINType> inList = person.getTIN();
		if (Objects.nonNull(inList)) {
			// Each non-null TIN gets the empty-value check and the format check, named with the
			// individual's name.
			for (TINType organisationINType : inList) {
				if (Objects.nonNull(organisationINType)) {
					if (isNullOrEmpty(organisationINType.getValue())) {
						errors.add("Person TIN must contain a value: " + f2Utils.getIndividualName(person));
					}
					validatePartyTinFormat(organisationINType, f2Utils.getIndividualName(person), errors);
				}
			}
		}
	}

	/**
	 * checks the TIN/GIIN format of a party together with its TIN Issued By (country code); a TIN value of NA
	 * requires a TIN Issued By.
	 */
	private void validatePartyTinFormat(TINType tin, String partyName, ArrayList<String> errors) {
		// The value is accepted as soon as GIINValidator accepts it together with its issuing
		// country, and no message is added.
		if (GIINValidator.isUsTinOrGiin(tin.getValue(), tin.getIssuedBy())) {
			return;
		}
		// A trimmed "NA" that was rejected gets its own message pointing at the missing issuing
		// country. Any other rejected value is echoed as it is.
		if (Objects.nonNull(tin.getValue()) && "NA".equals(tin.getValue().trim())) {
			errors.add("Invalid TIN format: NA is only allowed together with TIN Issued by (country code) for "
					+ partyName);
		} else {
			errors.add("Invalid TIN format: " + tin.getValue() + " for " + partyName);
		}
	}

	/**
	 * additional checks for CARRef values in SEI.xml
	 * 
	 * @param carRefType
	 * @param acctNum
	 * @param errors
	 */
	public void validateCarrefForSEIXML(CARRefType carRefType, String acctNum, List<String> errors) {
		// A null list is replaced by a local one, and a null carRefType adds nothing.
		if (errors == null) {
			errors = new ArrayList<String>();
		}
		if (carRefType != null) {
			// Each of the three pool-report references is checked on its own, so an element with
			// all three empty produces three messages naming the account.
			if (isNullOrEmpty(carRefType.getPoolReportReportingFIGIIN())) {
				errors.add("PoolReportReportingFIGIIN of the CARREF element (FATCA XML) cannot be empty for account: " + acctNum);
			}
			if (isNullOrEmpty(carRefType.getPoolReportMessageRefId())) {
				errors.add("PoolReportMessageRefId of the CARREF element (FATCA XML) cannot be empty for account: " + acctNum);
			}
			if (isNullOrEmpty(carRefType.getPoolReportDocRefId())) {
				errors.add("PoolReportDocRefId of the CARREF element (FATCA XML) cannot be empty for account: " + acctNum);
			}
		}
	}

	private void validatePersonName(NamePersonType name, ArrayList<String> errors) {
		if (!Objects.isNull(name)) {
			// A null wrapper, a null value or an empty string all count as missing. A value of
			// only spaces passes.
			if (Objects.isNull(name.getFirstName()) || Objects.isNull(name.getFirstName().getValue()) || name.getFirstName().getValue().isEmpty()) {
				errors.add("Person with missing first name found.");
			}
			if (Objects.isNull(name.getLastName()) || Objects.isNull(name.getLastName().getValue()) || name.getLastName().getValue().isEmpty()) {
				errors.add("Person with missing last name found.");
			}
		}
	}

	private void validateAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, ArrayList<String> errors) {
		// A missing balance element gives a single message. Otherwise the value and the currency
		// are checked separately, so both may be reported.
		if (Objects.isNull(balance)) {
			errors.add("No account balance for account: " + acctNum);
		} else {
			if (Objects.isNull(balance.getValue())) {
				errors.add("Missing Account balance for account no: " + acctNum);
			}
			if (Objects.isNull(balance.getCurrCode())) {
				errors.add("Missing Currency Code for account no: " + acctNum);
			}

		}
	}

	private void validateAccountBalance(MonAmntType balance, String repFIName, ArrayList<String> errors) {
		// Assumes a non-null balance, which validatePoolReport guarantees before calling.
		if (Objects.isNull(balance.getValue())) {
			errors.add("Missing Pool Report Account balance for reporting FI: " + repFIName);
		}
		if (Objects.isNull(balance.getCurrCode())) {
			errors.add("Missing Currency Code in Pool Report Account balance for reporting FI: " + repFIName);
		}
	}

	private void validateAccountNumber(FIAccountNumberType accNumber, ArrayList<String> errors) {
		if (Objects.nonNull(accNumber)) {
			// Only type OECD_601 is checked as an IBAN and only OECD_603 as an ISIN through the
			// commons-validator routines. Other number types get no format check.
			if (AcctNumberTypeEnumType.OECD_601.equals(accNumber.getAcctNumberType()) && !IBANValidator.getInstance().isValid(accNumber.getValue())) {
				errors.add(accNumber.getValue() + " is not a valid IBAN");
			}
			if (AcctNumberTypeEnumType.OECD_603.equals(accNumber.getAcctNumberType()) && !ISINCheckDigit.ISIN_CHECK_DIGIT.isValid(accNumber.getValue())) {
				errors.add(accNumber.getValue() + " is not a valid ISIN");
			}
		}
	}

	private void validateIntermediary(CorrectableReportOrganisationType intermediary, FatcaDocTypeIndicEnumType docType, String giin,
			ArrayList<String> errors) {
		if (Objects.nonNull(intermediary)) {
			try (FindingRecorder.Scope scope = findings.enter(locationOf(FindingKind.INTERMEDIARY, intermediary.getDocSpec()).withSubject(intermediary))) {
				validateIntermediaryContent(intermediary, docType, giin, errors);
			}
		}
	}

	private void validateIntermediaryContent(CorrectableReportOrganisationType intermediary, FatcaDocTypeIndicEnumType docType, String giin, ArrayList<String> errors) {
		DocSpecType docSpec = intermediary.getDocSpec();
		String repFIName = f2Utils.getReportingFiName(intermediary);
		FatcaFilerCategoryEnumType fCat = intermediary.getFilerCategory();
		// Any filer category on an intermediary is reported.
		if (Objects.nonNull(fCat)) {
			errors.add("Non-Empty intermediary filer category found for " + repFIName);
		}
		// A missing DocSpec is reported here. validateDocSpec is called only when there is one, so
		// it cannot add its own missing-DocSpec message as a duplicate.
		if (Objects.isNull(docSpec)) {
			errors.add("DocSpecType element is missing for Intermediaray: " + repFIName);
		} else {
			validateDocSpec(docSpec, errors, docType, giin, "Intermediary " + repFIName);
		}
		List<NameOrganisationType> nameList = intermediary.getName();
		// Names and addresses follow the same pattern for sponsor and reporting FI: an empty list
		// gives one message, and otherwise each entry is checked.
		if (!Objects.isNull(nameList) && !nameList.isEmpty()) {
			for (NameOrganisationType nameOrganisationType : nameList) {
				validateOrgaName(nameOrganisationType, repFIName, errors);
			}
		} else {
			errors.add("Intermediary without name found");
		}
		List<AddressType> addressList = intermediary.getAddress();
		if (!Objects.isNull(addressList) && !addressList.isEmpty()) {
			for (AddressType addressType : addressList) {
				validateAddress(addressType, errors, repFIName);
			}
		} else {
			errors.add("Intermediary without address: " + repFIName);
		}
	}

	private void validateSponsor(CorrectableReportOrganisationType sponsor, FatcaDocTypeIndicEnumType docType, String giin, ArrayList<String> errors) {
		if (Objects.nonNull(sponsor)) {
			// The sponsor's DocSpec and subject scope all its messages, including those from
			// validateDocSpec.
			try (FindingRecorder.Scope scope = findings.enter(locationOf(FindingKind.SPONSOR, sponsor.getDocSpec()).withSubject(sponsor))) {
				validateSponsorContent(sponsor, docType, giin, errors);
			}
		}
	}

	private void validateSponsorContent(CorrectableReportOrganisationType sponsor, FatcaDocTypeIndicEnumType docType, String giin, ArrayList<String> errors) {
		DocSpecType docSpec = sponsor.getDocSpec();
		String repFIName = f2Utils.getReportingFiName(sponsor);
		FatcaFilerCategoryEnumType fCat = sponsor.getFilerCategory();
		// A sponsor may carry no filer category, or only FATCA_607, FATCA_608 or FATCA_609. Any
		// other value is reported. The reporting-FI check uses the inverse rule.
		if (Objects.nonNull(fCat) && !FatcaFilerCategoryEnumType.FATCA_607.equals(fCat) && !FatcaFilerCategoryEnumType.FATCA_608.equals(
				fCat) && !FatcaFilerCategoryEnumType.FATCA_609.equals(fCat)) {
			errors.add("Invalid sponsor filer category found: " + fCat.value() + " for " + repFIName);
		}

		List<TINType> tinList = sponsor.getTIN();
		if (isNullOrEmpty(tinList)) {
			errors.add("Sponsor without TIN/GIIN found: " + repFIName);
		} else {
			// Sponsor TINs use the single-argument GIIN check, without an issuing country, unlike
			// party TINs.
			tinList.stream().filter(t -> Objects.nonNull(t)).forEach(t -> {
				if (!GIINValidator.isUsTinOrGiin(t.getValue())) {
					errors.add("TIN/GIIN of Sponsor: " + repFIName + " not valid: " + t.getValue());
				}
			});
		}
		if (Objects.isNull(docSpec)) {
			errors.add("DocSpecType element is missing for Sponsor: " + repFIName);
		} else {
			// The giin passed in is the reporting FI's, or the sponsor's own when the FI had none,
			// so the sponsor's DocRefId is expected to start with that value.
			validateDocSpec(docSpec, errors, docType, giin, "Sponsor " + repFIName);
		}
		List<NameOrganisationType> nameList = sponsor.getName();
		if (!Objects.isNull(nameList) && !nameList.isEmpty()) {
			for (NameOrganisationType nameOrganisationType : nameList) {
				validateOrgaName(nameOrganisationType, repFIName, errors);
			}
		} else {
			errors.add("Sponsor without name found");
		}
		List<AddressType> addressList = sponsor.getAddress();
		if (!Objects.isNull(addressList) && !addressList.isEmpty()) {
			for (AddressType addressType : addressList) {
				validateAddress(addressType, errors, repFIName);
			}
		} else {
			errors.add("Sponsor without address: " + repFIName);
		}
	}

	private void validateReportingFI(CorrectableReportOrganisationType repFI, FatcaDocTypeIndicEnumType docType, boolean isSponsorOrIntermediarySet,
			ArrayList<String> errors) {
		if (Objects.nonNull(repFI)) {
			DocSpecType docSpec = repFI.getDocSpec();
			String repFIName = f2Utils.getReportingFiName(repFI);
			String giin = Fatca2Utils.getReportingFiTIN(repFI);
			// Reset per call from this FI's filer category alone. It only decides whether a
			// missing TIN is reported here.
			boolean isSponsorRequired = false;
			FatcaFilerCategoryEnumType fCat = repFI.getFilerCategory();
			if (Objects.nonNull(fCat)) {
				// FATCA_607, FATCA_608 and FATCA_609 are the sponsor-only categories accepted in
				// validateSponsorContent, and they are rejected on a reporting FI.
				if (FatcaFilerCategoryEnumType.FATCA_607.equals(fCat) || FatcaFilerCategoryEnumType.FATCA_608.equals(fCat) || FatcaFilerCategoryEnumType.FATCA_609.equals(
						fCat)) {
					errors.add("Invalid filer category found: " + fCat.value() + " for " + repFIName);
				}
				// A filer category together with a sponsor or intermediary in any group of this
				// block is reported once per reporting FI.
				if (isSponsorOrIntermediarySet) {
					errors.add(
							"Reporting FI Category and Sponsor or Intermediary Category populated. Reporting FI Filer Category should be omitted, if the reporting FI is a Sponsored FFI, Sponsored Direct Reporting NFFE, or Trustee-Documented Trust: "
									+ repFIName);
				}
			} else {
				isSponsorRequired = true;
			}
			List<TINType> tinList = repFI.getTIN();
			// if TIN list is empty (no TIN entered ) AND NO SPONSOR required -> add error
			// (if Sponsor required -> no error because no filer category is set)
			if (isNullOrEmpty(tinList) && !isSponsorRequired) {
				errors.add("Reporting FI without TIN/GIIN found: " + repFIName);
			} else {
				// check correct GIIN
				tinList.stream().filter(t -> Objects.nonNull(t)).forEach(t -> {
					if (!GIINValidator.isUsTinOrGiin(t.getValue())) {
						errors.add("TIN/GIIN of Reporting FI: " + repFIName + " not valid: " + t.getValue());
					}
				});
			}
			if (Objects.isNull(docSpec)) {
				errors.add("DocSpecType element is missing for Reporting FI: " + repFIName);
			} else {
				// Here giin is this FI's own TIN, so the FI's DocRefId is compared against its own
				// GIIN.
				validateDocSpec(docSpec, errors, docType, giin, "Reporting FI " + repFIName);
			}
			List<NameOrganisationType> nameList = repFI.getName();
			if (!Objects.isNull(nameList) && !nameList.isEmpty()) {
				for (NameOrganisationType nameOrganisationType : nameList) {
					validateOrgaName(nameOrganisationType, repFIName, errors);
				}
			} else {
				errors.add("Reporting FI without name found");
			}
			List<AddressType> addressList = repFI.getAddress();
			if (!Objects.isNull(addressList) && !addressList.isEmpty()) {
				for (AddressType addressType : addressList) {
					validateAddress(addressType, errors, repFIName);
				}
			} else {
				errors.add("Reporting FI without address: " + repFIName);
			}
		}
	}

	private void validateDocSpec(DocSpecType docSpec, ArrayList<String> errors, FatcaDocTypeIndicEnumType docType, String giin, String elementID) {
		if (Objects.nonNull(docSpec)) {
			String docRefID = docSpec.getDocRefId();
			// HashSet.add returns false for an id already seen, so the first use passes and each
			// later use is reported with its element. Empty ids are not tracked, because they get
			// the missing-id message below.
			if (Objects.nonNull(docRefSet) && !isNullOrEmpty(docRefID) && !docRefSet.add(docRefID)) {
				errors.add("Document Reference ID is used more than once in this message: " + docRefID + " (element: " + elementID + ")");
			}

			// The current scope is captured along with the id, so checkCorrDocRefIds can locate
			// the message at this element after all scopes have closed.
			if (Objects.nonNull(corrDocRefList) && !isNullOrEmpty(docSpec.getCorrDocRefId())) {
				corrDocRefList.add(new String[] { docSpec.getCorrDocRefId(), elementID });
				corrDocRefLocations.add(findings.current());
			}

			// ref ID character recommendations (IRS Publication 5124, section 2.3)
			checkRefIdCharacters(docRefID, "DocRefId", elementID, errors);
			checkRefIdCharacters(docSpec.getCorrDocRefId(), "CorrDocRefId", elementID, errors);
			checkRefIdCharacters(docSpec.getCorrMessageRefId(), "CorrMessageRefId", elementID, errors);

			if (isNullOrEmpty(docRefID)) {
				errors.add("Missing Document Reference ID for element: " + elementID);
			} else {
				// Globally unique document reference ID (GIIN, period and unique value)
				if (!isNullOrEmptyOrOnlySpaces(giin) && !docRefID.startsWith(giin)) {
					errors.add(WARNING_PREFIX + "Document Reference ID: " + docRefID
							+ " should follow best practice and start with the GIIN for the reporting FI/Sponsor associated with the reporting group: " + giin);
				} else if (!isNullOrEmptyOrOnlySpaces(giin) && docRefID.length() > giin.length() && docRefID.charAt(giin.length()) != '.') {
					errors.add(WARNING_PREFIX + "Document Reference ID " + docRefID + " of " + elementID
							+ " should separate the GIIN and the unique value with a period, e.g. " + giin
							+ ".12291cc2-37cb-42a9-ad74-06bb5746b60b (IRS Publication 5124, section 4.2.2).");
				}

				// The length rule is independent of the GIIN and is a real error. Example: a
				// 20-character id is reported and a 21-character id passes.
				if (docRefID.length() < MIN_DOC_REF_ID_LENGTH) {
					errors.add("Document Reference ID " + docRefID + " of " + elementID + " has " + docRefID.length()
							+ " characters; the IRS requires at least " + MIN_DOC_REF_ID_LENGTH + " (GIIN, period"
							+ " and a unique value; IRS Publication 5124, section 4.2.2).");
				}
			}

			FatcaDocTypeIndicEnumType localDocType = docSpec.getDocTypeIndic();
			if (Objects.isNull(localDocType)) {
				// The message names the DocRefId, which may be null when it was missing.
				errors.add("Missing Document Type for element: " + docRefID);
			} else {
				// Every DocSpec must use the document type chosen for the whole run. After a
				// mismatch the correction-field checks are skipped.
				if (!localDocType.equals(docType)) {
					errors.add("Found different Document Types in report. Mixing document types is not possible: " + docRefID);
				} else {
					// FATCA_1 and FATCA_11 are treated as new data and must not carry correction
					// references. Every other type must carry both, and each missing one is
					// reported separately.
					if (FatcaDocTypeIndicEnumType.FATCA_11.equals(localDocType) || FatcaDocTypeIndicEnumType.FATCA_1.equals(localDocType)) {
						if (!isNullOrEmpty(docSpec.getCorrMessageRefId())) {
							errors.add("New data report should not contain a corrected message reference ID value: " + docRefID);
						}
						if (!isNullOrEmpty(docSpec.getCorrDocRefId())) {
							errors.add("New data report should not contain a corrected document reference ID value: " + docRefID);
						}
					} else {
						if (isNullOrEmpty(docSpec.getCorrMessageRefId())) {
							errors
									.add("Corrected/Voided/Amanded data report should contain a corrected message reference ID value: " + docRefID);
						}
						if (isNullOrEmpty(docSpec.getCorrDocRefId())) {
							errors.add(
									"Corrected/Voided/Amanded data report should contain a corrected document reference ID value: " + docRefID);
						}
					}
				}
			}
		} else {
			errors.add("Missing Document Reference ID for element:" + elementID);
		}
	}

	private void checkCorrDocRefIds(ArrayList<String> errors) {
		// Returns without checking when called outside a run, after the fields have been cleared.
		if (Objects.isNull(corrDocRefList) || Objects.isNull(docRefSet) || Objects.isNull(errors)) {
			return;
		}

		// Keeps each colliding id to one message, even if several elements correct the same
		// DocRefId.
		Set<String> reported = new HashSet<String>();
		for (int i = 0; i < corrDocRefList.size(); i++) {
			String[] entry = corrDocRefList.get(i);
			String corrDocRefID = entry[0];
			String elementID = entry[1];
			// An id is reported only if it is also a DocRefId somewhere in this message.
			// Corrections that point to earlier messages pass.
			if (docRefSet.contains(corrDocRefID) && reported.add(corrDocRefID)) {
				findings.report(errors, "Corresponding Document Reference ID " + corrDocRefID + " of element " + elementID
						+ " is also used as Document Reference ID in this message. It must refer to a previously submitted element.",
						corrDocRefLocations.get(i));
			}
		}
	}

	private void validateAddress(AddressType address, ArrayList<String> errors, String name) {
		// Parts are recognised by their XML local name, and other parts are ignored. AddressFix or
		// AddressFree satisfies the address requirement.
		List<JAXBElement<?>> addrContent = address.getContent();
		if (!Objects.isNull(addrContent) && !addrContent.isEmpty()) {
			boolean ccFound = false;
			boolean addrFound = false;
			for (JAXBElement<?> jaxbElement : addrContent) {
				if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
					addrFound = true;
					// Only fixed addresses have inner checks. A free-text address counts as
					// present without any further check.
					validateFixAddress((AddressFixType) jaxbElement.getValue(), name, errors);
				} else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
					// Set from each CountryCode part, so the last one seen decides. A nil
					// CountryCode counts as missing.
					ccFound = !jaxbElement.isNil();
				} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
					addrFound = true;
				}
			}
			if (!ccFound) {
				errors.add("No Country Code for Address found for: " + name);
			}
			if (!addrFound) {
				errors.add("No fix address nor free address found: " + name);
			}
		} else {
			errors.add("Empty address found for: " + name);
		}
	}

	private void validateFixAddress(AddressFixType fixAddr, String name, ArrayList<String> errors) {
		if (Objects.isNull(fixAddr)) {
			return;
		}

		if (isNullOrEmpty(fixAddr.getCity())) {
			errors.add("Fix address without manadatory city found, verify data for reporting FI: " + name);
		}
	}

	private void validateOrgaName(NameOrganisationType orgaName, String name, ArrayList<String> errors) {
		// A null entry and an empty value give the same message.
		if (Objects.isNull(orgaName) || isNullOrEmpty(orgaName.getValue())) {
			errors.add("Organization without a name found, verify data for reporting FI: " + name);
		}
	}

	private void validateMessageSpec(MessageSpecType messageSpec, FatcaDocTypeIndicEnumType docType, ArrayList<String> errors) {
		if (Objects.isNull(messageSpec)) {
			errors.add("No message specification header generated.");
		} else {
			// The MessageRefId is reported when missing and also passed to the character check,
			// which skips empty values.
			if (isNullOrEmpty(messageSpec.getMessageRefId())) {
				errors.add("Missing message reference ID in General Form Information.");
			}
			checkRefIdCharacters(messageSpec.getMessageRefId(), "MessageRefId", "the message header", errors);
			for (String corrMessageRefId : messageSpec.getCorrMessageRefId()) {
				checkRefIdCharacters(corrMessageRefId, "CorrMessageRefId", "the message header", errors);
			}
			if (isNullOrEmpty(messageSpec.getTransmittingCountry())) {
				errors.add("Transmitting Country Code is missing in General Form Information");
			}
			if (isNullOrEmpty(messageSpec.getReceivingCountry())) {
				errors.add("Receiving Country Code is missing in General Form Information");
			}
			if (isNullOrEmpty(messageSpec.getReportingPeriod())) {
				errors.add("Reporting Period is missing in General Form Information");
			}
			if (isNullOrEmpty(messageSpec.getSendingCompanyIN())) {
				errors.add("Sending Company GIIN is missing in General Form Information");
			}
			// For the FI transmitting country the sending company id is checked as a business ID.
			// Every other country requires a GIIN, and an empty id is reported only once, by the
			// check above.
			if (CountryCodeType.FI.equals(messageSpec.getTransmittingCountry())) {
				if (!isNullOrEmpty(messageSpec.getSendingCompanyIN()) && !GIINValidator.checkFIBusinessID(messageSpec.getSendingCompanyIN())) {
					errors.add("Invalid Sending Company GIIN / Business ID: " + messageSpec.getSendingCompanyIN());
				}
			} else if (!isNullOrEmpty(messageSpec.getSendingCompanyIN()) && !GIINValidator.checkGIIN(messageSpec.getSendingCompanyIN())) {
				errors.add("Invalid Sending Company GIIN: " + messageSpec.getSendingCompanyIN());
			}
			// For the VG transmitting country the sending company id must equal the fixed value in
			// the message exactly. A mismatch gives the error even when the GIIN check already
			// passed.
			if (CountryCodeType.VG.equals(messageSpec.getTransmittingCountry())
					&& !"000000.00000.TA.092".equals(messageSpec.getSendingCompanyIN())) {
				errors.add(
						"The SendingCompanyIN field in the message header must be the HCTA Entity Identification Number to comply with section 3.1 of the IRS FATCA XML Schema v2.0 user guide. BVI\u2019s HCTA Identification Number is 000000.00000.TA.092.");
			}
			// The message-level CorrMessageRefId must agree with the run's document type,
			// following the same new-versus-correction split as validateDocSpec.
			if (!isNullOrEmpty(messageSpec.getCorrMessageRefId())
					&& (FatcaDocTypeIndicEnumType.FATCA_1.equals(docType) || FatcaDocTypeIndicEnumType.FATCA_11.equals(docType))) {
				errors.add("Files with new data (FATCA1/11) should not contain a corrected message ref ID.");
			}
			if (isNullOrEmpty(messageSpec.getCorrMessageRefId())
					&& !FatcaDocTypeIndicEnumType.FATCA_1.equals(docType) && !FatcaDocTypeIndicEnumType.FATCA_11.equals(docType)) {
				errors.add(
						"Files with corrected/voided/amanded data (FATCA2/3/4/12/13/14) must contain a corrected message ref ID.");
			}
			// Today's date is passed in so the static check below can be called with a fixed date.
			validateReportingPeriodAndTimestamp(messageSpec, LocalDate.now(), errors);
		}
	}


	/**
	 * reports reporting periods in future years as errors, and warns about timestamps with fractions of seconds or a
	 * time zone, which do not follow the IRS format YYYY-MM-DD'T'hh:mm:ss (IRS Publication 5124, sections 3.8 and
	 * 3.9).
	 */
	static void validateReportingPeriodAndTimestamp(MessageSpecType messageSpec, LocalDate today, List<String> errors) {
		XMLGregorianCalendar period = messageSpec.getReportingPeriod();
		// A period with an undefined year is skipped. Only a year later than today's year is an
		// error, so a period in the current year passes.
		if (Objects.nonNull(period) && Objects.nonNull(today) && period.getYear() != DatatypeConstants.FIELD_UNDEFINED
				&& period.getYear() > today.getYear()) {
			errors.add("Reporting Period " + period.toXMLFormat()
					+ " is in a future year - the IRS does not accept future years (IRS Publication 5124, section 3.8).");
		}
		XMLGregorianCalendar timestamp = messageSpec.getTimestamp();
		// A fractional second or any time zone, including zero offset, gives a warning only, so
		// the timestamp never fails validation.
		if (Objects.nonNull(timestamp)
				&& (Objects.nonNull(timestamp.getFractionalSecond())
						|| timestamp.getTimezone() != DatatypeConstants.FIELD_UNDEFINED)) {
			errors.add(WARNING_PREFIX + "Timestamp " + timestamp.toXMLFormat()
					+ " does not follow the IRS format YYYY-MM-DD'T'hh:mm:ss without fractions of seconds and"
					+ " time zone, e.g. 2017-03-15T09:45:30 (IRS Publication 5124, section 3.9).");
		}
	}

	/**
	 * Overload picked for CountryCodeType arguments. An enum value has no empty form, so only null
	 * counts as missing.
	 */
	protected boolean isNullOrEmpty(CountryCodeType cc) {
		return Objects.isNull(cc);
	}
}
