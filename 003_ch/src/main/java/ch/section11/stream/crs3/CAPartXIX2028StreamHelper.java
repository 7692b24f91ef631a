package ch.section11.stream.crs3;

import ch.section11.crs2.ca1_25_5.ContactType5;
import ch.section11.crs2.ca1_25_5.EmailLength1To60TextType;
import ch.section11.crs2.ca1_25_5.TransmitterType;
import ch.section11.stream.CAPartXIXStreamHelper;
import ch.section11.stream.CRSEscapingWriterFactory;
import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.EquityInterestTypeEnumType;
import ch.section11.tr.crs3.FIAccountNumberType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PartyAccess;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Streaming writer for the Canadian CRA Part XIX (T619) OECD CRS return -
 * schema version <b>2028V1</b> (namespace
 * {@code http://www.cra-arc.gc.ca/xmlns/njfs/p19/1-0-0}).
 *
 * <p>Writes a {@code Return} per reporting FI body, with the accounts wrapped
 * in {@code PartXIXSlip} elements and a {@code PartXIXSummary} per Part XIX
 * carrying totals per payment type and an optional {@code FilerContact}. The
 * output is produced directly with a streaming writer.</p>
 *
 * <p>Input is the CRS 3.0 (CRSOECD) model; the result is self-validated against
 * {@code resources/xsd/crs3/ca2028v1/T619_PartXIX.xsd} via ValidateXMLCmd.</p>
 */
public class CAPartXIX2028StreamHelper extends CAPartXIXStreamHelper {

	/** Class logger. */
	private static final Logger logger = LoggerFactory.getLogger(CAPartXIX2028StreamHelper.class);

	/** Name types allowed for a person in the PartXIX layout. */
	private static final Set<String> PERSON_NAME_TYPES =
			new HashSet<String>(Arrays.asList("OECD202", "OECD203", "OECD204", "OECD205", "OECD207", "OECD208"));

	/** Name types allowed for an organisation in the PartXIX layout. */
	private static final Set<String> ORG_NAME_TYPES = new HashSet<String>(Arrays.asList("OECD206", "OECD207"));

	/** Maximum number of occurrences of a repeating element. */
	private static final int MAX_REPEAT = 5;

	/** Maximum length of text values in the PartXIX layout. */
	private static final int MAX_TEXT = 200;

	/** Prefix marking constraint notes that are informational rather than errors. */
	public static final String NOTE_PREFIX = "Note: ";

	/* ====================================================================== */
	/* Public entry point                                                      */
	/* ====================================================================== */

	/**
	 * Writes a Canadian CRS 2028 (2028V1, Part XIX) return to an XML file.
	 *
	 * <p><b>{@code taxYear} is the tax/taxation year</b> (4 digits, also used in
	 * the generated {@code DocRefId}s). {@code errors} carries the advisories.</p>
	 *
	 * @param xmlOutFile         target location
	 * @param oecdCRS            CRS 3.0 (CRSOECD) payload
	 * @param transmitter        transmitter header
	 * @param filerAccountNo     the Canadian {@code FilerAccountNumber}
	 * @param slsRepTyp          the {@code SummaryReportTypeCode}
	 * @param filerContactParams the optional {@code FilerContact}
	 * @param generateIDs        whether to generate DocRefIds
	 * @param taxYear            tax/taxation year (4 digits, used in DocRefIds)
	 * @param startAtomicId      first sequence number for generated slip DocRefIds
	 * @param startBodyId        first sequence number for generated FI DocRefIds
	 * @param cancelReasonCode   the {@code CancelReasonCode} written for slips
	 *                           with {@code DocumentTypeCode C}
	 * @param undocAcctTypeCode  the {@code UndocumentedAccountTypeCode} written
	 *                           for accounts flagged undocumented
	 * @param errors             validation messages (filled, not thrown)
	 * @return the number of {@code PartXIXSlip} elements written
	 */
	public int writeReturnCA2028(final File xmlOutFile, final CRSOECD oecdCRS,
			final TransmitterType transmitter, final String filerAccountNo, final String slsRepTyp,
			final ContactType5 filerContactParams, final boolean generateIDs, final String taxYear,
			final int startAtomicId, final int startBodyId, final String cancelReasonCode,
			final String undocAcctTypeCode, final ArrayList<String> errors) {
		// Refuse payloads with national controlling person types
		if (!Crs3Utils.checkNoNationalCtrlgPersonType(oecdCRS, errors, "a Canadian Part XIX return")) {
			// Returns before any file is created, so no output exists on this path.
			return 0;
		}
		// Refuse values that are only valid for Uruguay
		if (!Crs3Utils.checkUruguayOnlyValues(oecdCRS, errors, "a Canadian Part XIX return")) {
			return 0;
		}
		if (Objects.nonNull(oecdCRS) && generateIDs) {
			boolean ok = true;
			for (CrsBodyType crsBody : oecdCRS.getCrsBody()) {
				if (Objects.isNull(crsBody)) {
					continue;
				}
				OrganisationINType rptFiIN = Objects.isNull(crsBody.getReportingFI())
						? null : PartyAccess.inType(crsBody.getReportingFI(), 0);
				// The base must be built exactly as in writeBody, otherwise the ids checked here
				// differ from the ids generated later.
				String bn = docRefIdBn(filerAccountNo,
						Objects.isNull(rptFiIN) ? "" : StringUtils.trimToEmpty(rptFiIN.getValue()));
				// The &= always evaluates checkGeneratedIdBase, so every body's base is reported
				// before the single return below. A short-circuit would hide later failures.
				ok &= checkGeneratedIdBase(bn, errors);
			}
			if (!ok) {
				return 0;
			}
		}
		// Checked even when no ids are generated, because the account number always goes into the
		// summary.
		if (!ExportSequenceGuard.checkValue(filerAccountNo, "FilerAccountNumber", errors)) {
			return 0;
		}
		// The write runs inside the shared ExportSequenceGuard
		return ExportSequenceGuard.call(
				new Object[]{oecdCRS, transmitter, filerContactParams},
				generatedIdElements(generateIDs), errors, Integer.valueOf(0),
				() -> this.writeReturnCA2028Checked(xmlOutFile, oecdCRS, transmitter, filerAccountNo,
						slsRepTyp, filerContactParams, generateIDs, taxYear, startAtomicId, startBodyId,
						cancelReasonCode, undocAcctTypeCode, errors));
	}

	/**
	 * Writes the file; a write failure is recorded in {@code errors} and the
	 * partially written file is removed via {@link IncompleteFiles}.
	 */
	private int writeReturnCA2028Checked(final File xmlOutFile, final CRSOECD oecdCRS,
			final TransmitterType transmitter, final String filerAccountNo, final String slsRepTyp,
			final ContactType5 filerContactParams, final boolean generateIDs, final String taxYear,
			final int startAtomicId, final int startBodyId, final String cancelReasonCode,
			final String undocAcctTypeCode, final ArrayList<String> errors) {
		int count = 0;
		if (Objects.isNull(oecdCRS) || Objects.isNull(oecdCRS.getMessageSpec())
				|| Objects.isNull(oecdCRS.getMessageSpec().getReportingPeriod())) {
			logger.error("No CRS payload to write, Part XIX 2028V1 export aborted: {}", xmlOutFile);
			// No file is opened on this path, and 0 slips are reported.
			errors.add("No CRS report to export. Please load a valid OECD CRS XML file first.");
			return count;
		}
		// Reset per call so the DocRefId check after writing only sees ids from this file.
		this.writtenDocRefIds.clear();
		// TaxationYear in the summary comes from the payload's reporting period, while generated
		// DocRefIds use the taxYear parameter; the two are not reconciled here.
		String taxationYear = Integer.toString(oecdCRS.getMessageSpec().getReportingPeriod().getYear());
		// Option problems are only recorded as advisories; writing continues and the elements are
		// still emitted.
		this.checkOptions2028(oecdCRS, cancelReasonCode, undocAcctTypeCode, errors);
		boolean opened = false;
		boolean written = false;
		try (OutputStream out = new FileOutputStream(xmlOutFile)) {
			// Set only once the stream is open, so a failed open never removes a file that this
			// call did not create or truncate.
			opened = true;
			XMLOutputFactory factory = XMLOutputFactory2.newInstance();
			new CRSEscapingWriterFactory().installOn(factory);
			// Output is indented by 2 spaces per level.
			XMLStreamWriter writer = new PrettyPrintXMLStreamWriter(
					factory.createXMLStreamWriter(out, StandardCharsets.UTF_8.name()), 2);
			writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
			final String ns = "http://www.cra-arc.gc.ca/xmlns/njfs/p19/1-0-0";
			writer.setDefaultNamespace(ns);
			// The default namespace set on the writer puts the unprefixed child elements written
			// below into the Part XIX namespace. writeDefaultNamespace then emits the matching
			// xmlns attribute on Submission.
			writer.writeStartElement(ns, "Submission");
			writer.writeDefaultNamespace(ns);
			this.writeT619(writer, transmitter);
			int bodyIndex = 0;
			for (CrsBodyType crsBody : oecdCRS.getCrsBody()) {
				if (Objects.isNull(crsBody)) {
					continue;
				}
				// One Return per body.
				writer.writeStartElement("Return");
				writer.writeStartElement("PartXIX");
				// Slip numbering continues across bodies so generated slip DocRefIds stay unique
				// within the file. For example, with startAtomicId 1 and three slips in the first
				// body, the second body starts at 4. FI numbering instead advances by one per
				// non-null body.
				count += this.writeBody(writer, crsBody, taxationYear, filerAccountNo, slsRepTyp,
						filerContactParams, generateIDs, taxYear, startAtomicId + count, startBodyId + bodyIndex,
						cancelReasonCode, undocAcctTypeCode, errors);
				writer.writeEndElement(); // PartXIX
				writer.writeEndElement(); // Return
				bodyIndex++;
			}
			writer.writeEndElement(); // Submission
			writer.writeEndDocument();
			writer.flush();
			writer.close();
			// Set only after close, so validation and the DocRefId check run only on a complete
			// document.
			written = true;
		} catch (Exception ioex) {
			logger.error("Error writing file: {}", xmlOutFile, ioex);
			errors.add("Error writing file: " + xmlOutFile + ", Reason: " + ioex.getLocalizedMessage());
			if (opened) {
				// Removes the truncated output so a half-written file is not left behind.
				IncompleteFiles.remove(xmlOutFile);
			}
		}
		// On failure the slip count is discarded and 0 is returned, even if slips were already
		// written.
		if (!written) {
			return 0;
		}
		// Self-validate against the bundled XSD
		new ValidateXMLCmd().invoke(xmlOutFile.getAbsolutePath(),
				"/ch/section11/tr/xsd/crs3/ca2028v1/T619_PartXIX.xsd", "resources/xsd/crs3/ca2028v1/T619_PartXIX.xsd",
				errors);
		// Runs regardless of what the schema validation added to errors.
		checkDocRefIds(this.writtenDocRefIds, taxationYear, filerAccountNo, errors);
		return count;
	}

	/**
	 * Writes the reporting-FI body group of one OECD body: the accounts of this
	 * reporting FI wrapped in {@code PartXIXSlip} elements plus the per-body
	 * {@code PartXIXSummary} (with per-type payment totals). Counters passed in by
	 * {@link #writeReturnCA2028} so that DocRefId sequences stay unique per file.
	 *
	 * @return number of {@code PartXIXSlip} elements written for this body
	 */
	private int writeBody(final XMLStreamWriter writer, final CrsBodyType crsBody,
			final String taxationYear, final String filerAccountNo, final String slsRepTyp,
			final ContactType5 filerContactParams, final boolean generateIDs, final String taxYear,
			final int startAtomicId, final int startBodyId, final String cancelReasonCode,
			final String undocAcctTypeCode, final List<String> errors) throws XMLStreamException {
		// The reporting FI may be null; the summary is then written without a
		// ReportingFinancialInstitution block.
		CorrectableOrganisationPartyType rptFI = crsBody.getReportingFI();
		OrganisationINType rptFiIN = Objects.isNull(rptFI) ? null : PartyAccess.inType(rptFI, 0);
		String rptFIID = Objects.isNull(rptFiIN) ? "" : StringUtils.trimToEmpty(rptFiIN.getValue());
		String bn = docRefIdBn(filerAccountNo, rptFIID);
		// Per-type payment totals and the total account balance for the summary
		Map<CrsPaymentTypeEnumType, BigDecimal> paymentTotals = new EnumMap<CrsPaymentTypeEnumType, BigDecimal>(CrsPaymentTypeEnumType.class);
		BigDecimal totalBalance = BigDecimal.ZERO;
		int slsCount = 0;
		for (CrsBodyType.ReportingGroup group : crsBody.getReportingGroup()) {
			if (Objects.isNull(group)) {
				continue;
			}
			for (CorrectableAccountReportType account : group.getAccountReport()) {
				if (Objects.isNull(account)) {
					continue;
				}
				if (generateIDs && Objects.nonNull(account.getDocSpec())) {
					// The generated DocRefId is stored on the input model before writeSlip runs,
					// because writeDocSpec reads it back from there. The sequence is zero-padded
					// to 9 digits, so 42 becomes "000000042".
					account.getDocSpec().setDocRefId(DocRefIdRules.CRS_CA_SL.getStringInstance(taxYear, bn, Utils.getNumberAsStringWithLeadingZeros(startAtomicId + slsCount, 9)));
				}
				this.writeSlip(writer, account, slsRepTyp, paymentTotals, cancelReasonCode, undocAcctTypeCode, errors);
				// Balances are added as plain numbers, whatever their currency code.
				if (Objects.nonNull(account.getAccountBalance()) && Objects.nonNull(account.getAccountBalance().getValue())) {
					totalBalance = totalBalance.add(account.getAccountBalance().getValue());
				}
				slsCount++;
			}
		}
		//************** PartXIXSummary, one per body
		writer.writeStartElement("PartXIXSummary");
		writeElement(writer, null, "FilerAccountNumber", StringUtils.trimToEmpty(filerAccountNo));
		writeElement(writer, null, "SummaryReportTypeCode", slsRepTyp);
		//************** Always CRS for Canada's CRS form
		writeElement(writer, null, "PartXIXTypeCode", "CRS");
		writeElement(writer, null, "TaxationYear", taxationYear);
		writeFilerContact(writer, filerContactParams);
		if (Objects.nonNull(rptFI)) {
			if (generateIDs && Objects.nonNull(rptFI.getDocSpec())) {
				// This must stay before writeReportingFI, which writes the DocSpec it reads from
				// the model. Slips of this body are already written at this point, so only the FI
				// id changes here.
				rptFI.getDocSpec().setDocRefId(DocRefIdRules.CRS_CA_FI.getStringInstance(taxYear, bn, Utils.getNumberAsStringWithLeadingZeros(startBodyId, 9)));
			}
			this.writeReportingFI(writer, rptFI, rptFiIN);
			checkReportingFiIn(rptFIID, filerAccountNo, errors);
		}
		// Counts every non-null account of the body, whether or not it has payments or a balance.
		writeElement(writer, null, "TotalSlipCount", Integer.toString(slsCount));
		writeElement(writer, null, "TotalAccountBalanceAmount", amount(totalBalance));
		// EnumMap iterates in the enum's declaration order, so the TotalPayment order is stable.
		// Only types that had at least one written, typed payment appear here.
		for (Map.Entry<CrsPaymentTypeEnumType, BigDecimal> totalPayment : paymentTotals.entrySet()) {
			writer.writeStartElement("TotalPayment");
			writeElement(writer, null, "PaymentType", totalPayment.getKey().value());
			writeElement(writer, null, "TotalPaymentAmount", amount(totalPayment.getValue()));
			writer.writeEndElement(); // TotalPayment
		}
		writer.writeEndElement(); // PartXIXSummary
		return slsCount;
	}

	/** Writes the optional {@code FilerContact}, omitted when empty. */
	private void writeFilerContact(final XMLStreamWriter writer, final ContactType5 filerContactParams) throws XMLStreamException {
		// The whole FilerContact is omitted when hasContent reports nothing to write.
		if (!hasContent(filerContactParams)) {
			return;
		}
		writer.writeStartElement("FilerContact");
		// The contact name is cut to 50 characters; a missing name is written as an empty element.
		writeElement(writer, null, "ContactName", Objects.nonNull(filerContactParams.getContactName()) ? StringUtils.left(filerContactParams.getContactName().getValue(), 50) : "");
		writeElement(writer, null, "ContactPhoneAreaCode", filerContactParams.getContactPhoneAreaCode());
		writeElement(writer, null, "ContactPhoneNumber", filerContactParams.getContactPhoneNumber());
		writeElement(writer, null, "ContactPhoneExtensionNumber", filerContactParams.getContactPhoneExtensionNumber());
		for (EmailLength1To60TextType eMail : filerContactParams.getContactEmailAddress()) {
			writeElement(writer, null, "ContactEmailAddress", Objects.nonNull(eMail) ? eMail.getValue() : "");
		}
		writer.writeEndElement(); // FilerContact
	}

	/**
	 * Writes the per-body {@code ReportingFinancialInstitution} block in the
	 * Part XIX field order, with the FI {@code DocumentSpecification}. The
	 * {@code IdentificationNumber} comes from the first IN of the reporting FI.
	 */
	private void writeReportingFI(final XMLStreamWriter writer, final CorrectableOrganisationPartyType rptFI,
			final OrganisationINType rptFiIN) throws XMLStreamException {
		//************** ReportingFinancialInstitution
		writer.writeStartElement("ReportingFinancialInstitution");
		this.writeDocSpec(writer, rptFI.getDocSpec(), true, null, null);
		this.logDocRefIds(docRefId(rptFI.getDocSpec()), corrDocRefId(rptFI.getDocSpec()), "FI");
		writeElement(writer, null, "ResidenceCountryCode", PartyAccess.residenceCountryCode(rptFI, 0));
		if (Objects.nonNull(rptFiIN)) {
			writeElement(writer, null, "IdentificationNumber", StringUtils.trimToEmpty(rptFiIN.getValue()));
			writeElement(writer, null, "INIssueCountryCode", Objects.nonNull(rptFiIN.getIssuedBy()) ? rptFiIN.getIssuedBy().value() : "");
			writeElement(writer, null, "INType", StringUtils.left(rptFiIN.getINType(), MAX_TEXT));
		}
		//************** ReportingFinancialInstitutionName (from the first name)
		writer.writeStartElement("ReportingFinancialInstitutionName");
		// Only the first organisation name is used. When there is none, the wrapper is written
		// empty.
		NameOrganisationType rptFiName = rptFI.getName().isEmpty() ? null : rptFI.getName().get(0);
		if (Objects.nonNull(rptFiName)) {
			writeElement(writer, null, "ReportingFINameType", nameType(rptFiName.getNameType(), ORG_NAME_TYPES));
			writeElement(writer, null, "NameText", StringUtils.left(rptFiName.getValue(), MAX_TEXT));
		}
		writer.writeEndElement(); // ReportingFinancialInstitutionName
		//************** ReportingFinancialInstitutionAddress*
		this.writeAddresses(writer, "ReportingFinancialInstitutionAddress", rptFI.getAddress());
		writer.writeEndElement(); // ReportingFinancialInstitution
	}

	/**
	 * Writes one {@code PartXIXSlip}. Amounts per payment type are added to the
	 * per-body summary totals.
	 */
	private void writeSlip(final XMLStreamWriter writer, final CorrectableAccountReportType account,
			final String slsRepTyp, final Map<CrsPaymentTypeEnumType, BigDecimal> paymentTotals,
			final String cancelReasonCode, final String undocAcctTypeCode,
			final List<String> errors) throws XMLStreamException {
		//************** PartXIXSlip
		writer.writeStartElement("PartXIXSlip");
		this.writeDocSpec(writer, account.getDocSpec(), false, slsRepTyp, cancelReasonCode);
		this.logDocRefIds(docRefId(account.getDocSpec()), corrDocRefId(account.getDocSpec()), "SL");
		this.writeClientAccountNumber(writer, account.getAccountNumber(), undocAcctTypeCode);
		this.writeAccountHolder(writer, account.getAccountHolder(), account.getControllingPerson());
		MonAmntType accountBalance = account.getAccountBalance();
		if (Objects.nonNull(accountBalance)) {
			writeElement(writer, null, "AccountBalanceAmount", amount(accountBalance.getValue()));
			writeElement(writer, null, "AccountBalanceCurrencyTypeCode", Objects.nonNull(accountBalance.getCurrCode()) ? accountBalance.getCurrCode().value() : "");
		}
		// At most four positive payments are written
		int payCount = 0;
		for (PaymentType payment : account.getPayment()) {
			// Missing, zero or negative amounts are skipped before the cap check, so they do not
			// use up one of the four places.
			if (Objects.isNull(payment) || Objects.isNull(payment.getPaymentAmnt())
					|| Objects.isNull(payment.getPaymentAmnt().getValue())
					|| payment.getPaymentAmnt().getValue().compareTo(BigDecimal.ZERO) <= 0) {
				continue;
			}
			// The loop stops after four written payments; any further positive payments of the
			// account are dropped.
			if (payCount >= 4) {
				break;
			}
			writer.writeStartElement("Payment");
			writeElement(writer, null, "PaymentType", Objects.nonNull(payment.getType()) ? payment.getType().value() : "");
			writeElement(writer, null, "PaymentAmount", amount(payment.getPaymentAmnt().getValue()));
			writeElement(writer, null, "CurrencyTypeCode", Objects.nonNull(payment.getPaymentAmnt().getCurrCode()) ? payment.getPaymentAmnt().getCurrCode().value() : "");
			writer.writeEndElement(); // Payment
			if (Objects.nonNull(payment.getType())) {
				// Only payments actually written are totalled, so the summary matches the slips. A
				// written payment without a type appears in the slip but in no total.
				paymentTotals.merge(payment.getType(), payment.getPaymentAmnt().getValue(), BigDecimal::add);
			}
			payCount++;
		}
		writeElement(writer, null, "DDProcedureCode", Objects.nonNull(account.getDDProcedure()) ? account.getDDProcedure().value() : "");
		writeElement(writer, null, "AccountTypeCode", Objects.nonNull(account.getAccountType()) ? account.getAccountType().value() : "");
		if (Objects.nonNull(account.getJointAccount())) {
			writer.writeStartElement("JointAccount");
			writeElement(writer, null, "JointAccountNumber", Integer.toString(account.getJointAccount().getNumber()));
			writer.writeEndElement(); // JointAccount
		}
		writer.writeEndElement(); // PartXIXSlip
	}

	/** Writes the {@code DocumentSpecification} of a slip or of the reporting FI. */
	private void writeDocSpec(final XMLStreamWriter writer, final DocSpecType docSpec,
			final boolean isFI, final String slsRepTyp, final String cancelReasonCode) throws XMLStreamException {
		writer.writeStartElement("DocumentSpecification");
		String docTypeCode = Objects.isNull(docSpec) ? "" : documentTypeCode2028(docSpec.getDocTypeIndic(), isFI, slsRepTyp);
		writeElement(writer, null, "DocumentTypeCode", docTypeCode);
		// CancelReasonCode only for cancelled slips; the value comes from the filer.
		if (!isFI && "C".equals(docTypeCode)) {
			writeElement(writer, null, "CancelReasonCode", cancelReasonCode);
		}
		writeElement(writer, null, "DocumentReferenceIdentifier", docRefId(docSpec));
		writeElement(writer, null, "CorrectedDocumentReferenceIdentifier", corrDocRefId(docSpec));
		writer.writeEndElement(); // DocumentSpecification
	}

	/**
	 * Maps the OECD DocTypeIndic to the Part XIX {@code DocumentTypeCode}:
	 *
	 * <ul>
	 *   <li>OECD1/OECD11 -&gt; {@code O};</li>
	 *   <li>OECD2/OECD12 -&gt; {@code A}, or {@code F} for a slip when the
	 *       summary report type is {@code F};</li>
	 *   <li>OECD3/OECD13 -&gt; {@code C};</li>
	 *   <li>OECD0/OECD10 -&gt; {@code R} for the reporting FI, blank for a slip;</li>
	 *   <li>anything else or {@code null} -&gt; blank.</li>
	 * </ul>
	 */
	public static String documentTypeCode2028(final OECDDocTypeIndicEnumType docTypeIndic, final boolean isFI, final String slsRepTyp) {
		if (Objects.isNull(docTypeIndic)) {
			return "";
		}
		switch (docTypeIndic) {
		case OECD_1:
		case OECD_11:
			return "O";
		case OECD_2:
		case OECD_12:
			// F applies only to slips, and only when the trimmed summary type equals F ignoring
			// case. The reporting FI always gets A.
			return !isFI && "F".equalsIgnoreCase(StringUtils.trimToEmpty(slsRepTyp)) ? "F" : "A";
		case OECD_3:
		case OECD_13:
			return "C";
		case OECD_0:
		case OECD_10:
			// A slip with OECD0 or OECD10 gets a blank DocumentTypeCode.
			return isFI ? "R" : "";
		default:
			return "";
		}
	}

	private static String docRefId(final DocSpecType docSpec) {
		return Objects.isNull(docSpec) ? null : docSpec.getDocRefId();
	}

	private static String corrDocRefId(final DocSpecType docSpec) {
		return Objects.isNull(docSpec) ? null : docSpec.getCorrDocRefId();
	}

	/**
	 * Writes the {@code ClientAccountNumber}; {@code UndocumentedAccount},
	 * {@code ClosedAccount} and {@code DormantAccount} are always emitted in
	 * {@code Y}/{@code N} form. The filer-chosen
	 * {@code UndocumentedAccountTypeCode} is emitted only when the account is
	 * flagged undocumented.
	 */
	private void writeClientAccountNumber(final XMLStreamWriter writer, final FIAccountNumberType accountNumber,
			final String undocAcctTypeCode) throws XMLStreamException {
		// The slip is written without a ClientAccountNumber element; only a log entry records it.
		if (Objects.isNull(accountNumber)) {
			logger.error("Account report without account number, ClientAccountNumber omitted");
			return;
		}
		writer.writeStartElement("ClientAccountNumber");
		writeElement(writer, null, "AccountNumber", StringUtils.left(accountNumber.getValue(), MAX_TEXT));
		if (Objects.nonNull(accountNumber.getAcctNumberType())) {
			writeElement(writer, null, "AccountNumberType", accountNumber.getAcctNumberType().value());
		}
		boolean undocumented = Boolean.TRUE.equals(accountNumber.isUndocumentedAccount());
		// A null flag is written as N, the same as false.
		writeElement(writer, null, "UndocumentedAccount", undocumented ? "Y" : "N");
		if (undocumented) {
			// Written whenever the account is undocumented, even if the filer left the code blank.
			// checkOptions2028 has already recorded that case.
			writeElement(writer, null, "UndocumentedAccountTypeCode", undocAcctTypeCode);
		}
		writeElement(writer, null, "ClosedAccount", Boolean.TRUE.equals(accountNumber.isClosedAccount()) ? "Y" : "N");
		writeElement(writer, null, "DormantAccount", Boolean.TRUE.equals(accountNumber.isDormantAccount()) ? "Y" : "N");
		writer.writeEndElement(); // ClientAccountNumber
	}

	/**
	 * Writes the Part XIX {@code AccountHolder}: an individual (with
	 * {@code AccountHolderTypeCode} 1) or an organisation (3) carrying nested
	 * {@code ControllingPerson} elements, then the {@code AccountHolderAddress}.
	 */
	private void writeAccountHolder(final XMLStreamWriter writer, final AccountHolderType accountHolder,
			final List<ControllingPersonType> controllingPersons) throws XMLStreamException {
		//************** AccountHolder
		writer.writeStartElement("AccountHolder");
		if (Objects.nonNull(accountHolder)) {
			PersonPartyType individual = accountHolder.getIndividual();
			OrganisationPartyType organisation = accountHolder.getOrganisation();
			//************** AccountHolderTypeCode: an individual is 1, anything else is 3
			writeElement(writer, null, "AccountHolderTypeCode", Objects.nonNull(individual) ? "1" : "3");
			//************** EquityInterestTypeCode (capped at MAX_REPEAT)
			int eiCount = 0;
			for (EquityInterestTypeEnumType equityInterestType : accountHolder.getEquityInterestType()) {
				// The null check comes first, so eiCount only counts non-null entries. Entries
				// past MAX_REPEAT are skipped, not an error.
				if (Objects.isNull(equityInterestType) || eiCount++ >= MAX_REPEAT) {
					continue;
				}
				writeElement(writer, null, "EquityInterestTypeCode", equityInterestType.value());
			}
			//************** SelfCertificationCode
			writeElement(writer, null, "SelfCertificationCode", Objects.nonNull(accountHolder.getSelfCert()) ? accountHolder.getSelfCert().value() : "");
			List<AddressType> addresses = null;
			if (Objects.nonNull(individual)) {
				writer.writeStartElement("Individual");
				this.writePersonCore(writer, individual, "AccountHolderName");
				this.writeBirth(writer, "AccountHolderBirthInformation", individual);
				writer.writeEndElement(); // Individual
				addresses = individual.getAddress();
			} else if (Objects.nonNull(organisation)) {
				// Reached only without an individual, so a holder carrying both is written as an
				// individual. A holder with neither still gets type code 3 but no Individual or
				// Organization element.
				this.writeOrganisation(writer, organisation, accountHolder, controllingPersons);
				addresses = organisation.getAddress();
			}
			//************** AccountHolderAddress (1-5)
			this.writeAddresses(writer, "AccountHolderAddress", addresses);
		}
		writer.writeEndElement(); // AccountHolder
	}

	/**
	 * Writes the common person core of an individual in the Part XIX field
	 * order:
	 *
	 * <ul>
	 *   <li>{@code ResidenceAndTINInformation} (up to 5, one per residence,
	 *       each with {@code ResidenceCountryCode} plus the nested
	 *       {@code IndividualTINInformation} wrapping either {@code IndividualTIN}
	 *       or {@code NoTINReasonCode});</li>
	 *   <li>{@code IndividualIdentificationNumber} (the Canadian TIN);</li>
	 *   <li>the name elements ({@code FirstName}, {@code MiddleName},
	 *       {@code LastName}), up to 5.</li>
	 * </ul>
	 *
	 * @param nameElementName local name of the wrapper element around each name
	 */
	private void writePersonCore(final XMLStreamWriter writer, final PersonPartyType person, final String nameElementName) throws XMLStreamException {
		int residx = 0;
		for (CountryCodeType resCode : person.getResCountryCode()) {
			// The same capping as for equity interest types: only non-null residences count toward
			// the 5, and later ones are silently skipped.
			if (Objects.isNull(resCode) || residx++ >= MAX_REPEAT) {
				continue;
			}
			writer.writeStartElement("ResidenceAndTINInformation");
			writeElement(writer, null, "ResidenceCountryCode", resCode.value());
			writer.writeStartElement("IndividualTINInformation");
			// The residence count covers the whole list, including residences beyond the cap of 5.
			// An unattributed TIN is used only when there is exactly one residence.
			TINType tin = tinFor(person.getTIN(), resCode, residences(person.getResCountryCode()));
			// A TIN value of 1, 2 or 3 is taken as a no-TIN reason code, never written as a TIN.
			if (Objects.nonNull(tin) && StringUtils.isNotBlank(tin.getValue()) && !isNoTinReason(tin.getValue())) {
				writer.writeStartElement("IndividualTIN");
				writeElement(writer, null, "TIN", StringUtils.left(tin.getValue(), MAX_TEXT));
				// An unattributed TIN, accepted only for a single residence, gets the residence
				// country as its issuer.
				writeElement(writer, null, "TINIssueCountryCode", Objects.nonNull(tin.getIssuedBy()) ? tin.getIssuedBy().value() : resCode.value());
				writer.writeEndElement(); // IndividualTIN
			} else {
				// No usable TIN: the reason code (1, 2 or 3) from the TIN value, defaulting to 3.
				writeElement(writer, null, "NoTINReasonCode", Objects.nonNull(tin) && isNoTinReason(tin.getValue()) ? tin.getValue().trim() : "3");
			}
			writer.writeEndElement(); // IndividualTINInformation
			writer.writeEndElement(); // ResidenceAndTINInformation
		}
		//************** IndividualIdentificationNumber
		writeElement(writer, null, "IndividualIdentificationNumber", canadianId(person.getTIN()));
		//************** Name
		int nameIndex = 0;
		for (NamePersonType name : person.getName()) {
			if (Objects.isNull(name) || nameIndex++ >= MAX_REPEAT) {
				continue;
			}
			writer.writeStartElement(nameElementName);
			writeElement(writer, null, "IndividualNameType", nameType(name.getNameType(), PERSON_NAME_TYPES));
			writeElement(writer, null, "FirstName", Objects.nonNull(name.getFirstName()) ? StringUtils.left(name.getFirstName().getValue(), MAX_TEXT) : "");
			// Only the first middle name is written, and only when it is non-null.
			if (!name.getMiddleName().isEmpty() && Objects.nonNull(name.getMiddleName().get(0))) {
				writeElement(writer, null, "MiddleName", StringUtils.left(name.getMiddleName().get(0).getValue(), MAX_TEXT));
			}
			writeElement(writer, null, "LastName", Objects.nonNull(name.getLastName()) ? StringUtils.left(name.getLastName().getValue(), MAX_TEXT) : "");
			writer.writeEndElement(); // Name
		}
	}

	/** Optional birth information wrapper (only written when a birth date is present). */
	private void writeBirth(final XMLStreamWriter writer, final String elementName, final PersonPartyType person) throws XMLStreamException {
		if (Objects.isNull(person.getBirthInfo()) || Objects.isNull(person.getBirthInfo().getBirthDate())) {
			return;
		}
		XMLGregorianCalendar birthDate = person.getBirthInfo().getBirthDate();
		writer.writeStartElement(elementName);
		writeElement(writer, null, "Year", Integer.toString(birthDate.getYear()));
		// Month and day are padded to two digits, so March becomes "03"; the year is written
		// unpadded.
		writeElement(writer, null, "Month", Utils.getNumberAsStringWithLeadingZeros(birthDate.getMonth(), 2));
		writeElement(writer, null, "Day", Utils.getNumberAsStringWithLeadingZeros(birthDate.getDay(), 2));
		writer.writeEndElement(); // birth info wrapper
	}

	/**
	 * Writes an {@code Organization}: residence/TIN info, BN, organisation name,
	 * organisation account-holder type and the controlling persons.
	 */
	private void writeOrganisation(final XMLStreamWriter writer, final OrganisationPartyType organisation,
			final AccountHolderType accountHolder, final List<ControllingPersonType> controllingPersons) throws XMLStreamException {
		//************** Organization
		writer.writeStartElement("Organization");
		//************** ResidenceAndTINInformation (1-5)
		int residx = 0;
		for (CountryCodeType resCode : organisation.getResCountryCode()) {
			if (Objects.isNull(resCode) || residx++ >= MAX_REPEAT) {
				continue;
			}
			writer.writeStartElement("ResidenceAndTINInformation");
			writeElement(writer, null, "ResidenceCountryCode", resCode.value());
			writer.writeStartElement("OrganizationTINInformation");
			// Same matching rules as for persons: an exact issuer match first, and an unattributed
			// IN only for a single residence.
			OrganisationINType orgIN = inFor(organisation.getIN(), resCode, residences(organisation.getResCountryCode()));
			if (Objects.nonNull(orgIN) && StringUtils.isNotBlank(orgIN.getValue()) && !isNoTinReason(orgIN.getValue())) {
				writer.writeStartElement("OrganizationTIN");
				writeElement(writer, null, "TIN", StringUtils.left(orgIN.getValue(), MAX_TEXT));
				writeElement(writer, null, "TINIssueCountryCode", Objects.nonNull(orgIN.getIssuedBy()) ? orgIN.getIssuedBy().value() : resCode.value());
				writeElement(writer, null, "TINType", StringUtils.left(orgIN.getINType(), MAX_TEXT));
				writer.writeEndElement(); // OrganizationTIN
			} else {
				// No usable IN: reason code 1 / 2 / 3 from the value (defaults to 3 - see writePersonCore).
				writeElement(writer, null, "NoTINReasonCode", Objects.nonNull(orgIN) && isNoTinReason(orgIN.getValue()) ? orgIN.getValue().trim() : "3");
			}
			writer.writeEndElement(); // OrganizationTINInformation
			writer.writeEndElement(); // ResidenceAndTINInformation
		}
		//************** BusinessNumber (the Canadian BN)
		OrganisationINType canadianBn = inFor(organisation.getIN(), CountryCodeType.CA);
		writeElement(writer, null, "BusinessNumber", Objects.nonNull(canadianBn) ? StringUtils.trimToEmpty(canadianBn.getValue()) : "");
		//************** Name
		int nameIndex = 0;
		for (NameOrganisationType orgName : organisation.getName()) {
			if (Objects.isNull(orgName) || nameIndex++ >= MAX_REPEAT) {
				continue;
			}
			writer.writeStartElement("AccountHolderName");
			writeElement(writer, null, "OrganizationNameType", nameType(orgName.getNameType(), ORG_NAME_TYPES));
			writeElement(writer, null, "NameText", StringUtils.left(orgName.getValue(), MAX_TEXT));
			writer.writeEndElement(); // AccountHolderName
		}
		//************** OrganizationAccountHolderTypeCode
		writeElement(writer, null, "OrganizationAccountHolderTypeCode", Objects.nonNull(accountHolder.getAcctHolderType()) ? accountHolder.getAcctHolderType().value() : "");
		//************** ControllingPerson*
		if (Objects.nonNull(controllingPersons)) {
			for (ControllingPersonType controllingPerson : controllingPersons) {
				// Entries without an individual are dropped. Controlling persons are only written
				// for an organisation holder.
				if (Objects.isNull(controllingPerson) || Objects.isNull(controllingPerson.getIndividual())) {
					continue;
				}
				writer.writeStartElement("ControllingPerson");
				this.writePersonCore(writer, controllingPerson.getIndividual(), "ControllingPersonName");
				this.writeAddresses(writer, "ControllingPersonAddress", controllingPerson.getIndividual().getAddress());
				this.writeBirth(writer, "ControllingPersonBirthInformation", controllingPerson.getIndividual());
				int roleIndex = 0;
				for (CrsCtrlgPersonTypeEnumType ctrlgPersonType : controllingPerson.getCtrlgPersonType()) {
					// roleIndex only advances for non-null roles, so at most 5 non-null roles are
					// written.
					if (Objects.nonNull(ctrlgPersonType) && roleIndex++ < MAX_REPEAT) {
						writeElement(writer, null, "ControllingPersonType", ctrlgPersonType.value());
					}
				}
				writeElement(writer, null, "ControllingPersonSelfCertificationCode", Objects.nonNull(controllingPerson.getSelfCert()) ? controllingPerson.getSelfCert().value() : "");
				writer.writeEndElement(); // ControllingPerson
			}
		}
		writer.writeEndElement(); // Organization
	}

	/**
	 * Writes the {@code Address} repeatables of a holder/FI/controlling person
	 * from the fix addresses only (up to {@link #MAX_REPEAT}); when only free
	 * addresses exist, nothing is written and an error is logged.
	 */
	private void writeAddresses(final XMLStreamWriter writer, final String containerElement, final List<AddressType> addresses) throws XMLStreamException {
		// Only addresses with an AddressFix part are kept, at most 5. Free-only addresses in a
		// mixed list are dropped without a log entry.
		List<AddressType> fixAddresses = new ArrayList<AddressType>();
		if (Objects.nonNull(addresses)) {
			for (AddressType address : addresses) {
				if (Objects.nonNull(address) && Objects.nonNull(fixOf(address))) {
					if (fixAddresses.size() < MAX_REPEAT) {
						fixAddresses.add(address);
					}
				}
			}
		}
		if (fixAddresses.isEmpty()) {
			// A null or empty list is silently skipped; the error is logged only when addresses
			// exist but none has a fix part.
			if (Objects.nonNull(addresses) && !addresses.isEmpty()) {
				logger.error("Address without fix address cannot be written to Part XIX 2028V1 (free address only): {}", containerElement);
			}
			// With no fix address, the container element is omitted entirely rather than written
			// empty.
			return;
		}
		writer.writeStartElement(containerElement);
		for (AddressType address : fixAddresses) {
			AddressFixType fixAddress = fixOf(address);
			writer.writeStartElement("Address");
			writeElement(writer, null, "AddressType", Objects.nonNull(address.getLegalAddressType()) ? address.getLegalAddressType().value() : "");
			writeElement(writer, null, "AddressLineText", StringUtils.left(addressLine(fixAddress), MAX_TEXT));
			writeElement(writer, null, "CityName", StringUtils.left(fixAddress.getCity(), MAX_TEXT));
			writeElement(writer, null, "CountrySubentity", StringUtils.left(fixAddress.getCountrySubentity(), MAX_TEXT));
			writeElement(writer, null, "CountryCode", countryOf(address));
			writeElement(writer, null, "PostCode", StringUtils.left(fixAddress.getPostCode(), MAX_TEXT));
			writer.writeEndElement(); // Address
		}
		writer.writeEndElement(); // <Holder|ReportingFinancialInstitution|ControllingPerson>Address
	}

	/**
	 * Composes the Part XIX single {@code AddressLineText} from the OECD fix
	 * address fields (building, street, suite, floor, district, PO box), each
	 * only when non-blank and comma-separated.
	 */
	public static String addressLine(final AddressFixType fixAddress) {
		List<String> parts = new ArrayList<String>();
		for (String part : new String[]{fixAddress.getBuildingIdentifier(), fixAddress.getStreet(),
				fixAddress.getSuiteIdentifier(), fixAddress.getFloorIdentifier(),
				fixAddress.getDistrictName(),
				StringUtils.isBlank(fixAddress.getPOB()) ? null : "PO Box " + fixAddress.getPOB().trim()}) {
			if (StringUtils.isNotBlank(part)) {
				parts.add(part.trim());
			}
		}
		// Returns an empty string when every part is blank.
		return String.join(", ", parts);
	}

	/** The {@code AddressFix} branch of an {@code AddressType}. */
	private static AddressFixType fixOf(final AddressType address) {
		// The first AddressFix element wins; later ones are ignored.
		for (JAXBElement<?> element : address.getContent()) {
			if (Objects.nonNull(element) && "AddressFix".equals(element.getName().getLocalPart())
					&& element.getValue() instanceof AddressFixType) {
				return (AddressFixType) element.getValue();
			}
		}
		return null;
	}

	/** The {@code CountryCode} branch of an {@code AddressType}. */
	private static String countryOf(final AddressType address) {
		for (JAXBElement<?> element : address.getContent()) {
			if (Objects.nonNull(element) && "CountryCode".equals(element.getName().getLocalPart())
					&& element.getValue() instanceof CountryCodeType) {
				return ((CountryCodeType) element.getValue()).value();
			}
		}
		// Blank when the address has no CountryCode element.
		return "";
	}

	/** The name type value when allowed, blank for null or not allowed types. */
	private static String nameType(final OECDNameTypeEnumType nameType, final Set<String> allowed) {
		// A name type outside the allowed set is written as an empty element rather than dropped.
		return Objects.nonNull(nameType) && allowed.contains(nameType.value()) ? nameType.value() : "";
	}

	/** A "no TIN" reason value (1/2/3), not an actual TIN. */
	private static boolean isNoTinReason(final String value) {
		// Values are trimmed first, so " 2 " counts as reason code 2.
		return ("1".equals(StringUtils.trim(value)) || "2".equals(StringUtils.trim(value)) || "3".equals(StringUtils.trim(value)));
	}

	/** Number of non-null residence codes. */
	static int residences(final List<CountryCodeType> resCountryCodes) {
		int residences = 0;
		if (Objects.nonNull(resCountryCodes)) {
			for (CountryCodeType resCode : resCountryCodes) {
				if (Objects.nonNull(resCode)) {
					residences++;
				}
			}
		}
		return residences;
	}

	/**
	 * Exact {@code issuedBy} match first; if none, the first <em>unattributed</em> TIN
	 * (issuedBy == null) with non-blank value is accepted <em>only</em> for a
	 * single-residence holder (several residences make it ambiguous). Otherwise
	 * {@code null}.
	 */
	static TINType tinFor(final List<TINType> tins, final CountryCodeType cc, final int residences) {
		TINType exact = tinFor(tins, cc);
		// residences != 1 also covers zero residences, where no unattributed fallback is
		// attempted.
		if (Objects.nonNull(exact) || residences != 1 || Objects.isNull(tins)) {
			return exact;
		}
		for (TINType tin : tins) {
			if (Objects.nonNull(tin) && Objects.isNull(tin.getIssuedBy()) && StringUtils.isNotBlank(tin.getValue())) {
				return tin;
			}
		}
		return null;
	}

	/** Organisation counterpart of {@link #tinFor}: an unattributed IN is accepted only for a single-residence holder. */
	static OrganisationINType inFor(final List<OrganisationINType> ins, final CountryCodeType cc, final int residences) {
		OrganisationINType exact = inFor(ins, cc);
		if (Objects.nonNull(exact) || residences != 1 || Objects.isNull(ins)) {
			return exact;
		}
		for (OrganisationINType in : ins) {
			if (Objects.nonNull(in) && Objects.isNull(in.getIssuedBy()) && StringUtils.isNotBlank(in.getValue())) {
				return in;
			}
		}
		return null;
	}

	private static TINType tinFor(final List<TINType> tins, final CountryCodeType cc) {
		if (Objects.nonNull(tins)) {
			for (TINType tin : tins) {
				// cc must be non-null, because equals is called on it.
				if (Objects.nonNull(tin) && cc.equals(tin.getIssuedBy())) {
					return tin;
				}
			}
		}
		return null;
	}

	private static OrganisationINType inFor(final List<OrganisationINType> ins, final CountryCodeType cc) {
		if (Objects.nonNull(ins)) {
			for (OrganisationINType in : ins) {
				if (Objects.nonNull(in) && cc.equals(in.getIssuedBy())) {
					return in;
				}
			}
		}
		return null;
	}

	private static String canadianId(final List<TINType> tins) {
		TINType canadianId = tinFor(tins, CountryCodeType.CA);
		return Objects.isNull(canadianId) ? "" : StringUtils.trimToEmpty(canadianId.getValue());
	}

	/**
	 * Model-only advisory checks for the 2028V1 (Part XIX) slips of a payload:
	 *
	 * <ul>
	 *   <li>a joint account number of 1 is rejected;</li>
	 *   <li>transitional values (CRS900, CRS1000, CRS1100, CRS1200) are rejected
	 *       from tax year 2027, ControllingPersonType CRS800 from tax year 2029;</li>
	 *   <li>account number type OECD606 requires account type CRS1101, an equity
	 *       interest type requires account type CRS1104;</li>
	 *   <li>an undocumented account must be a preexisting account of an individual;</li>
	 *   <li>a closed account must report a zero account balance;</li>
	 *   <li>payment types should match the account type (CRS1101 -&gt; CRS502,
	 *       CRS1103/CRS1104 -&gt; CRS503/CRS504); these use the
	 *       {@link #NOTE_PREFIX}.</li>
	 * </ul>
	 */
	public static void checkPartXIX2028(final CRSOECD doc, final int taxYear, final List<String> errors) {
		if (Objects.isNull(doc)) {
			return;
		}
		for (CrsBodyType body : doc.getCrsBody()) {
			if (Objects.isNull(body)) {
				continue;
			}
			for (CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
				if (Objects.isNull(group)) {
					continue;
				}
				for (CorrectableAccountReportType account : group.getAccountReport()) {
					if (Objects.nonNull(account)) {
						checkSlip2028(account, taxYear, errors);
					}
				}
			}
		}
	}

	/** The model checks of one slip, appended into {@code errors} as message strings. */
	private static void checkSlip2028(final CorrectableAccountReportType account, final int taxYear, final List<String> errors) {
		String acctRef = Objects.nonNull(account.getAccountNumber()) ? account.getAccountNumber().getValue() : "";
		String where = " (Part XIX 2028V1) - account " + acctRef;
		// Only the value 1 is reported here; no other range check on the joint account number is
		// made.
		if (Objects.nonNull(account.getJointAccount()) && account.getJointAccount().getNumber() == 1) {
			errors.add("JointAccountNumber must be between 2 and 200 (the number of joint account holders including the reported holder), found 1" + where);
		}
		String acctType = Objects.nonNull(account.getAccountType()) ? account.getAccountType().value() : "";
		// Transitional values are not allowed from tax year 2027
		if (taxYear >= 2027) {
			AccountHolderType holder = account.getAccountHolder();
			transitional(Objects.nonNull(holder) && Objects.nonNull(holder.getSelfCert())
							? holder.getSelfCert().value() : null,
					"CRS900", "SelfCert", taxYear, where, errors);
			transitional(acctType, "CRS1100", "AccountTypeCode", taxYear, where, errors);
			transitional(Objects.nonNull(account.getDDProcedure()) ? account.getDDProcedure().value() : null,
					"CRS1200", "DDProcedureCode", taxYear, where, errors);
			for (ControllingPersonType ctrlgPerson : account.getControllingPerson()) {
				if (Objects.isNull(ctrlgPerson)) {
					continue;
				}
				transitional(Objects.nonNull(ctrlgPerson.getSelfCert()) ? ctrlgPerson.getSelfCert().value() : null,
						"CRS1000", "ControllingPersonSelfCert", taxYear, where, errors);
			}
		}
		// CtrlgPersonType CRS800 (not reported) is not allowed from tax year 2029
		if (taxYear >= 2029) {
			for (ControllingPersonType ctrlgPerson : account.getControllingPerson()) {
				if (Objects.nonNull(ctrlgPerson)
						&& ctrlgPerson.getCtrlgPersonType().contains(CrsCtrlgPersonTypeEnumType.CRS_800)) {
					errors.add("ControllingPersonType CRS800 (not reported) is no longer allowed from reporting year 2029"
							+ " - the role must be reported for all accounts" + where);
				}
			}
		}
		// Account number type OECD606 requires account type CRS1101.
		FIAccountNumberType acctNo = account.getAccountNumber();
		if (Objects.nonNull(acctNo) && Objects.nonNull(acctNo.getAcctNumberType())
				&& "OECD606".equals(acctNo.getAcctNumberType().value())
				&& !"CRS1101".equals(acctType)) {
			errors.add("Account number type OECD606"
					+ " (Specified Electronic Money Product) requires account type "
					+ "CRS1101" + " (Depository Account), found "
					+ (acctType.isEmpty() ? "none" : acctType) + where);
		}
		// An equity interest type requires account type CRS1104.
		AccountHolderType acctHolder = account.getAccountHolder();
		if (Objects.nonNull(acctHolder) && !acctHolder.getEquityInterestType().isEmpty()
				&& !"CRS1104".equals(acctType)) {
			errors.add("An Equity Interest Type requires account type "
					+ "CRS1104" + " (Debt or Equity Interest in Investment Entity), found "
					+ (acctType.isEmpty() ? "none" : acctType) + where);
		}
		// An undocumented account must be a preexisting account (CRS1202) of an individual.
		if (Objects.nonNull(acctNo) && Boolean.TRUE.equals(acctNo.isUndocumentedAccount())) {
			boolean individual = Objects.nonNull(acctHolder) && Objects.nonNull(acctHolder.getIndividual());
			boolean preexisting = Objects.nonNull(account.getDDProcedure())
					&& "CRS1202".equals(account.getDDProcedure().value());
			// Both conditions are needed: an individual holder and DDProcedure CRS1202. Either one
			// missing triggers the message.
			if (!individual || !preexisting) {
				errors.add("An undocumented account can only be a preexisting account (DDProcedure "
						+ "CRS1202" + ") of an individual (account holder type 1)" + where);
			}
		}
		if (Objects.nonNull(acctNo) && Boolean.TRUE.equals(acctNo.isClosedAccount())
				&& Objects.nonNull(account.getAccountBalance()) && Objects.nonNull(account.getAccountBalance().getValue())
				&& account.getAccountBalance().getValue().signum() != 0) {
			errors.add("A closed account must be reported with an account balance of zero, found "
					+ account.getAccountBalance().getValue().toPlainString() + where);
		}
		for (PaymentType payment : account.getPayment()) {
			if (Objects.isNull(payment) || Objects.isNull(payment.getType())) {
				continue;
			}
			String payType = payment.getType().value();
			boolean ok = true;
			// Account types other than these three accept any payment type.
			if ("CRS1101".equals(acctType)) {
				ok = "CRS502".equals(payType);
			} else if ("CRS1103".equals(acctType)
					|| "CRS1104".equals(acctType)) {
				ok = "CRS503".equals(payType)
						|| "CRS504".equals(payType);
			}
			if (!ok) {
				// NOTE_PREFIX marks this as informational rather than an error.
				errors.add(NOTE_PREFIX + "Payment type " + payType + " does not match account type " + acctType
						+ " (CRA: CRS1101 uses CRS502, CRS1103/CRS1104 use CRS503 or CRS504)" + where);
			}
		}
	}

	/**
	 * Records a violation when a transitional value is used for the given tax
	 * year.
	 */
	private static void transitional(final String value, final String transitionalValue, final String element, final int taxYear, final String where, final List<String> errors) {
		if (transitionalValue.equals(value)) {
			errors.add(element + " " + transitionalValue + " (not reported) is a transitional value for records of tax year 2026 or earlier and may not be used for tax year " + taxYear + where);
		}
	}

	/**
	 * Whole-document check of the two filer-chosen Part XIX options: a file
	 * cancelling slips (DocumentTypeCode {@code C}) needs a cancel reason code
	 * (1-4), and a file containing an undocumented account needs an
	 * undocumented-account type code (1/2). When needed and missing an advisory
	 * error is added; the writer still emits the elements.
	 */
	public static void checkOptions2028(final CRSOECD doc, final String cancelReasonCode,
			final String undocAcctTypeCode, final List<String> errors) {
		if (Objects.isNull(doc)) {
			return;
		}
		boolean anyCancel = false;
		boolean anyUndocumented = false;
		for (CrsBodyType body : doc.getCrsBody()) {
			if (Objects.isNull(body)) {
				continue;
			}
			for (CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
				if (Objects.isNull(group)) {
					continue;
				}
				for (CorrectableAccountReportType account : group.getAccountReport()) {
					if (Objects.isNull(account)) {
						continue;
					}
					anyCancel |= Objects.nonNull(account.getDocSpec())
							&& "C".equals(documentTypeCode2028(account.getDocSpec().getDocTypeIndic(), false, null));
					anyUndocumented |= Objects.nonNull(account.getAccountNumber())
							&& Boolean.TRUE.equals(account.getAccountNumber().isUndocumentedAccount());
				}
			}
		}
		// Accepts exactly one digit from 1 to 4 after trimming. A blank or null code fails when
		// any slip is cancelled.
		if (anyCancel && !StringUtils.trimToEmpty(cancelReasonCode).matches("[1-4]")) {
			errors.add("The report cancels slips (OECD3): Part XIX 2028V1 requires a cancel reason code "
					+ "(1-4) - please select one.");
		}
		// Only 1 or 2 after trimming passes, and only when some account is undocumented.
		if (anyUndocumented && !StringUtils.trimToEmpty(undocAcctTypeCode).matches("[12]")) {
			errors.add("The report contains undocumented accounts: Part XIX 2028V1 requires the undocumented account type code (1 or 2) - please select one.");
		}
	}
}
