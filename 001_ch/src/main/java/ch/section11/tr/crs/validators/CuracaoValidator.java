package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.cw.CWUtils;
import ch.section11.tr.cw.FATCACRS;
import ch.section11.tr.cw.t.AccountHolderType;
import ch.section11.tr.cw.t.AccountNumberType;
import ch.section11.tr.cw.t.AccountNumber_Type;
import ch.section11.tr.cw.t.AccountPersonPartyType;
import ch.section11.tr.cw.t.AccountholderOrganisationPartyType;
import ch.section11.tr.cw.t.AcctHolderTypeCrsEnumType;
import ch.section11.tr.cw.t.AcctHolderTypeFatcaEnumType;
import ch.section11.tr.cw.t.ControllingPersonType;
import ch.section11.tr.cw.t.CorrectableAccountReportType;
import ch.section11.tr.cw.t.CorrectableNilReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocSpecType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.FatcaFilerCategoryEnumType;
import ch.section11.tr.cw.t.MessageSpecType;
import ch.section11.tr.cw.t.OrganisationPartyType;
import ch.section11.tr.cw.t.PaymentType;
import ch.section11.tr.cw.t.PersonPartyType;
import ch.section11.tr.cw.t.SubstantionalOwnerPartyType;
import ch.section11.tr.cw.t.TINType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;

/**
 * Validator for the <b>Curacao</b> jurisdiction (CRS), based on the FATCA CRS XML format and the MDES checks.
 *
 * <p>Main rules:</p>
 * <ul>
 *     <li>the message type indicators are CRS701 (new data), CRS702 (corrections/deletions) and CRS703 (nil
 *          reports)</li>
 *     <li>test data is reported with DocTypeIndic OECD10-OECD13</li>
 *     <li>Nil Reports only with DocTypeIndic OECD1/OECD3/OECD11/OECD13</li>
 *     <li>a Sponsor has a residence country code, a TIN (GIIN) and the filer category FATCA607-FATCA609</li>
 *     <li>Document / Message Reference IDs must start with CW plus the tax year, contain no spaces and must not
 *          exceed 200 characters</li>
 *     <li>each Reporting FI may occur only once per delivery, and a delivery must not mix test data
 *          (OECD10-13) with production data (OECD0-3)</li>
 *     <li>the first name and last name of persons are required; NFN is reported for an unknown first name</li>
 * </ul>
 */
public class CuracaoValidator extends AbstractBaseValidator<FATCACRS, CurrCodeType, CountryCodeType> {

  static final int MAX_REFERENCE_ID_LENGTH = 200;

  // AccountNumber with the structure of an IBAN / ISIN (MDES checks 100/101)
  private static final Pattern IBAN_STRUCTURE = Pattern
    .compile("^[A-Z]{2}[0-9]{2}[A-Za-z0-9]{1,30}$");

  /**
   * Exactly 12 characters: two uppercase letters, nine letters or digits, then a final digit.
   * XS1234567890 matches, and a check character that is a letter fails.
   */
  private static final Pattern ISIN_STRUCTURE = Pattern
    .compile("^[A-Z]{2}[A-Za-z0-9]{9}[0-9]$");

  // US TIN formats 999999999, 99-9999999 or 999-99-9999 (MDES check 105)
  private static final Pattern US_TIN = Pattern
    .compile("^([0-9]{9}|[0-9]{2}-[0-9]{7}|[0-9]{3}-[0-9]{2}-[0-9]{4})$");

  /**
   * Matched with lookingAt, so only the start of the value must match.
   */
  private static final Pattern CW_YEAR_PREFIX = Pattern.compile("CW[0-9]{4}");

  /**
   * Any whitespace character counts, including tabs and line breaks.
   */
  private static final Pattern WHITESPACE = Pattern.compile("\\s");

  private static final Set<DocTypeIndicEnumType> NEW = EnumSet.of(DocTypeIndicEnumType.OECD_1,
    DocTypeIndicEnumType.OECD_11);
  private static final Set<DocTypeIndicEnumType> RESENT = EnumSet.of(DocTypeIndicEnumType.OECD_0,
    DocTypeIndicEnumType.OECD_10);

  private static final Set<DocTypeIndicEnumType> CORRECTION = EnumSet.of(DocTypeIndicEnumType.OECD_2,
    DocTypeIndicEnumType.OECD_3, DocTypeIndicEnumType.OECD_12, DocTypeIndicEnumType.OECD_13);
  /**
   * OECD10 appears both here and in RESENT: a resent test record counts as test data.
   */
  private static final Set<DocTypeIndicEnumType> TEST = EnumSet.of(DocTypeIndicEnumType.OECD_10,
    DocTypeIndicEnumType.OECD_11, DocTypeIndicEnumType.OECD_12, DocTypeIndicEnumType.OECD_13);

  /**
   * The set allows new data or deletion, in production (OECD1/OECD3) and test (OECD11/OECD13)
   * form.
   */
  public static final Set<DocTypeIndicEnumType> NIL_REPORT_DOC_TYPES = EnumSet.of(DocTypeIndicEnumType.OECD_1,
    DocTypeIndicEnumType.OECD_3, DocTypeIndicEnumType.OECD_11, DocTypeIndicEnumType.OECD_13);

  static final String CRS701 = "CRS701";
  static final String CRS702 = "CRS702";
  static final String CRS703 = "CRS703";

  @Override
  public String getName() {
    return "Curacao";
  }

  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.CW;
  }

  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.USD;
  }

  @Override
  public DocRefIdRules getDocRefIDRule() {
    return DocRefIdRules.CRS_CW;
  }

  @Override
  public DocRefIdRules getAccountHolderDocRefIDRule() {
    return DocRefIdRules.CRS_CW;
  }

  @Override
  public DocRefIdRules getReportingFIDocRefIDRule() {
    return DocRefIdRules.CRS_CW;
  }

  @Override
  public MessageRefIdRules getMsgRefIDRule() {
    return MessageRefIdRules.CRS_CW;
  }

  @Override
  public FileNamingRules fileNameRule() {
    return FileNamingRules.GENERIC;
  }

  @Override
  public TinRules tinRule() {
    return TinRules.DEFAULT;
  }

  /**
   * No file size limit.
   */
  @Override
  public int getMaxFileSizeInMB() {
    return -1;
  }

  @Override
  public int getMaxAccountHolder() {
    // no account holder limit for the Curacao tax authority
    return -1;
  }

  @Override
  public boolean isValid(FATCACRS dto, boolean isFIOnlineCheck, boolean isDocRefIdOnlineCheck, List<String> messages) {
    // A null list is replaced by a local one, so messages are still counted even though the caller
    // cannot read them.
    if (Objects.isNull(messages)) {
      messages = new ArrayList<>();
    }
    // Only messages added after this index count toward the result, so a reused list with earlier
    // errors does not fail this call.
    int startingMessagesCount = messages.size();

    if (Objects.isNull(dto)) {
      messages.add("Given FATCA CRS document is null, no validation possible");
      return false;
    } else {
      try {
        findings.begin(messages);
        for (FatcaCrsType messageBody : dto.getMessageBody()) {
          if (Objects.isNull(messageBody)) {
            continue;
          }
          // Reporting FI
          CorrectableOrganisationPartyType reportingFI = messageBody.getReportingFI();
          try (FindingRecorder.Scope fiScope = findings.enter(reportingFiLocation(reportingFI))) {
            validateReportingFI(reportingFI, messages);

            // Reporting Group
            FatcaCrsType.ReportingGroup reportingGroup = messageBody.getReportingGroup();
            // Leaving the try block closes the Reporting FI scope before the next body. A missing
            // group only skips the checks below; it is reported by validateMessageRules.
            if (Objects.isNull(reportingGroup)) {
              continue;
            }

            // check sponsor
            if (Objects.nonNull(reportingGroup.getSponsor())) {
              validateSponsor(reportingGroup.getSponsor(), messages);
            }

            // check nil report
            if (Objects.nonNull(reportingGroup.getNilReport())) {
              validateNilReport(reportingGroup.getNilReport(), messages);
            }

            // check account reports
            for (CorrectableAccountReportType accountReport : reportingGroup.getAccountReport()) {
              validateAccountReport(accountReport, messages);
            }
          }
        }

        // message header, message-wide rules and document specification rules
        validateMessage(dto, isDocRefIdOnlineCheck, messages);
      } catch (RuntimeException e) {
        // An unexpected error ends the loop and also skips validateMessage. The added message
        // makes the call return false, and finally still closes the findings.
        messages.add(
          "The validation was aborted by an unexpected error (" + e.getClass().getSimpleName()
            + (Objects.nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "")
            + "). The checks after this point were not executed; see the log file.");
      } finally {
        findings.end();
      }
    }

    return countErrors(messages, startingMessagesCount) == 0;
  }

  /**
   * Validates the message header and the message-wide rules: the structure of each MessageBody, the document
   * specifications of all elements, the mix of test and production data and the forbidden sequences.
   *
   * @param dto {@link FATCACRS} object loaded from XML
   * @param isDocRefIdOnlineCheck Flag if a missing document reference id is reported
   * @param messages List of messages
   */
  public void validateMessage(FATCACRS dto, boolean isDocRefIdOnlineCheck, List<String> messages) {
    // Public entry point: it opens and closes the findings itself so it also works when called
    // outside isValid.
    if (Objects.isNull(dto)) {
      return;
    }
    findings.begin(messages);
    try {
      validateMessageRules(dto, isDocRefIdOnlineCheck, messages);
    } finally {
      findings.end();
    }
  }

  private void validateMessageRules(FATCACRS dto, boolean isDocRefIdOnlineCheck, List<String> messages) {
    // MessageHeader check
    MessageSpecType msgSpecType = dto.getMessageHeader();
    validateMessageHeader(msgSpecType, messages);

    // With no header, the indicator and tax year stay null. All indicator-dependent rules are then
    // skipped, and references fall back to the CW plus four digits check.
    String messageTypeIndic = Objects.nonNull(msgSpecType) ? msgSpecType.getMessageTypeIndic() : null;
    String taxYear = Objects.nonNull(msgSpecType) ? CWUtils.taxYear(msgSpecType.getReportingPeriod()) : null;
    // Collected once, before the loop, so a DocRefId in an early MessageBody may continue with the
    // TIN of a Reporting FI or Sponsor that appears in a later body.
    Set<String> identifiers = identifiers(dto);
    // Shared by all MessageBody elements, so DocRefId uniqueness (MDES check 31) is enforced
    // across the whole message, not per Reporting FI. Keys are DocRefIds; values describe the
    // first element that used each ID.
    Map<String, String> docRefIds = new HashMap<>();
    Set<String> reportingFiTins = new LinkedHashSet<>();
    boolean containsTestData = false;
    boolean containsRegularData = false;

    // Only an empty list is reported here. A list that holds only null bodies passes this check,
    // and the loop below skips every entry.
    if (dto.getMessageBody().isEmpty()) {
      reportAt(messages, "The message contains no Reporting FI (MessageBody). Each MessageBody contains exactly one "
          + "Reporting FI and one Reporting Group (MDES check 19).",
        FindingLocation.of(FindingKind.MESSAGE));
    }

    for (FatcaCrsType messageBody : dto.getMessageBody()) {
      if (Objects.isNull(messageBody)) {
        continue;
      }
      CorrectableOrganisationPartyType reportingFI = messageBody.getReportingFI();
      String reportingFiName = organisationName(reportingFI);
      try (FindingRecorder.Scope fiScope = findings.enter(
        Objects.nonNull(reportingFI) ? reportingFiLocation(reportingFI) : FindingLocation.of(FindingKind.MESSAGE))) {

        // each MessageBody contains exactly one Reporting FI (MDES check 19)
        if (Objects.isNull(reportingFI)) {
          messages.add("MessageBody without Reporting FI - each MessageBody contains exactly one Reporting FI "
            + "(MDES check 19).");
        } else {
          // each Reporting FI may occur only once per message (MDES check A3)
          String reportingFiTin = firstTin(reportingFI.getTIN());
          // An empty or missing TIN is never added to the set, so Reporting FIs without a TIN are
          // never flagged as duplicates. firstTin trims, so values differing only in surrounding
          // blanks count as the same FI.
          if (!isNullOrEmpty(reportingFiTin) && !reportingFiTins.add(reportingFiTin)) {
            messages.add("The Reporting FI " + reportingFiTin + " occurs more than once in the message; each "
              + "Reporting FI may occur only once per delivery (MDES check A3).");
          }
        }

        // each MessageBody contains exactly one Reporting Group: a nil report or 1..n account reports (MDES check 19)
        FatcaCrsType.ReportingGroup reportingGroup = messageBody.getReportingGroup();
        // Both flags are false when the group is null, so the checks below need no further null
        // guard.
        boolean hasNilReport = Objects.nonNull(reportingGroup) && Objects.nonNull(reportingGroup.getNilReport());
        boolean hasAccountReports = Objects.nonNull(reportingGroup)
          && !reportingGroup.getAccountReport().isEmpty();
        try (FindingRecorder.Scope groupScope = findings.enter(
          Objects.nonNull(reportingFI) ? reportingGroupLocation(0) : null)) {
          // Both a missing Reporting Group and an empty one produce this single message. Having
          // both kinds of report produces the next one instead.
          if (Objects.isNull(reportingGroup) || (!hasNilReport && !hasAccountReports)) {
            messages.add("The Reporting Group of " + reportingFiName + " must contain either a Nil Report or one or "
              + "more Account Reports (MDES check 19).");
          } else if (hasNilReport && hasAccountReports) {
            messages.add("The Reporting Group of " + reportingFiName + " contains a Nil Report and Account Reports - "
              + "only one of both is allowed (MDES check 19).");
          }

          // nil reports suit the type indicator CRS703, regular reports the other type indicators (MDES checks 114/123)
          if (CRS701.equals(messageTypeIndic) && hasNilReport) {
            // Only CRS701 forbids a Nil Report here; CRS702 may carry one.
            reportAt(messages, "A message of type CRS701 (new data) must not contain a Nil Report; Nil Reports are "
                + "delivered with CRS703 (MDES check 114). Reporting FI: " + reportingFiName,
              nilReportLocation(reportingGroup.getNilReport()));
          }
          if (CRS703.equals(messageTypeIndic) && hasAccountReports) {
            messages.add("A message of type CRS703 (nil report) must not contain Account Reports (MDES check 123). "
              + "Reporting FI: " + reportingFiName);
          }
        }

        if (Objects.nonNull(reportingFI)) {
          // Only the Reporting FI passes isReportingFI=true; this is what permits resent
          // indicators OECD0/OECD10 for it.
          int[] docTypeFlags = checkDocSpec(reportingFI.getDocSpec(), "Reporting FI " + reportingFiName, true, false,
            messageTypeIndic, taxYear, identifiers, docRefIds, isDocRefIdOnlineCheck, messages);
          // The flags accumulate across every element of every body, so the mixing check below is
          // message-wide.
          containsTestData |= docTypeFlags[0] == 1;
          containsRegularData |= docTypeFlags[1] == 1;
        }

        if (Objects.nonNull(reportingGroup)) {
          // check sponsor
          if (Objects.nonNull(reportingGroup.getSponsor())) {
            try (FindingRecorder.Scope sponsorScope = findings.enter(sponsorLocation(reportingGroup.getSponsor()))) {
              int[] docTypeFlags = checkDocSpec(reportingGroup.getSponsor().getDocSpec(),
                "Sponsor " + organisationName(reportingGroup.getSponsor()), false, false, messageTypeIndic, taxYear,
                identifiers, docRefIds, isDocRefIdOnlineCheck, messages);
              containsTestData |= docTypeFlags[0] == 1;
              containsRegularData |= docTypeFlags[1] == 1;
            }
          }

          // check nil report
          if (hasNilReport) {
            // hasNilReport already implies that reportingGroup is non-null.
            try (FindingRecorder.Scope nilScope = findings.enter(nilReportLocation(reportingGroup.getNilReport()))) {
              int[] docTypeFlags = checkDocSpec(reportingGroup.getNilReport().getDocSpec(),
                "Nil Report of " + reportingFiName, false, true, messageTypeIndic, taxYear, identifiers, docRefIds,
                isDocRefIdOnlineCheck, messages);
              containsTestData |= docTypeFlags[0] == 1;
              containsRegularData |= docTypeFlags[1] == 1;
            }
          }

          // check account reports
          for (CorrectableAccountReportType accountReport : reportingGroup.getAccountReport()) {
            // Null account reports are skipped without a message.
            if (Objects.isNull(accountReport)) {
              continue;
            }
            try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(accountReport))) {
              int[] docTypeFlags = checkDocSpec(accountReport.getDocSpec(), "Account " + accountNumber(accountReport),
                false, false, messageTypeIndic, taxYear, identifiers, docRefIds, isDocRefIdOnlineCheck, messages);
              containsTestData |= docTypeFlags[0] == 1;
              containsRegularData |= docTypeFlags[1] == 1;
            }
          }
        }
      }
    }

    // message mixing test data (OECD10-13) and regular data (OECD0-3), MDES checks 95/96
    if (containsTestData && containsRegularData) {
      // Raised once per message, no matter how many elements contribute to either side.
      reportAt(messages, "The message mixes test data (OECD10-OECD13) and production data (OECD0-OECD3); a delivery "
          + "contains only one of both (MDES checks 95/96).",
        FindingLocation.of(FindingKind.MESSAGE));
    }

    // forbidden XML constructs / elements
    validateForbiddenSequences(dto, messages);
  }

  /**
   * @param spec {@link MessageSpecType} object
   * @param messages List of messages
   */
  public void validateMessageHeader(MessageSpecType spec, List<String> messages) {
    try (FindingRecorder.Scope headerScope = findings.enter(messageSpecLocation())) {
      validateMessageHeaderRules(spec, messages);
    }
  }

  private void validateMessageHeaderRules(MessageSpecType spec, List<String> messages) {
    // MessageHeader
    if (Objects.isNull(spec)) {
      messages.add("Message Header (MessageHeader) element is missing.");
      return;
    }

    // SendingCompanyIN - CRIB number of the delivering FI, or the MDES number of a sponsor (MDES check 41)
    if (isNullOrEmpty(spec.getSendingCompanyIN())) {
      messages.add("Sending Company IN (CRIB number of the delivering FI, or the MDES number of a sponsor) needs "
        + "to be set (MDES check 41).");
    }

    // TransmittingCountry - always CW (MDES check 5)
    if (!CountryCodeType.CW.equals(spec.getTransmittingCountry())) {
      // A null country fails this comparison, so missing values are reported the same as wrong
      // ones.
      messages.add("Transmitting Country must be CW (MDES check 5).");
    }

    // ReceivingCountry - always CW (MDES check 6)
    if (!CountryCodeType.CW.equals(spec.getReceivingCountry())) {
      messages.add("Receiving Country must be CW (MDES check 6).");
    }

    // MessageType is FATCA-CRS
    if (Objects.isNull(spec.getMessageType())) {
      messages.add("Message Type must be FATCA-CRS (User guide FC XML 2.2, p. 10).");
    }

    // MessageTypeIndic
    String messageTypeIndic = spec.getMessageTypeIndic();
    // Exact, case-sensitive comparison with the three constants.
    if (isNullOrEmpty(messageTypeIndic)) {
      messages.add("Message Type Indicator (CRS701, CRS702 or CRS703) needs to be set.");
    } else if (!CRS701.equals(messageTypeIndic) && !CRS702.equals(messageTypeIndic) && !CRS703.equals(messageTypeIndic)) {
      messages.add("Message Type Indicator " + messageTypeIndic
        + " is not allowed, only CRS701, CRS702 and CRS703 (User guide FC XML 2.2, p. 12).");
    }

    // ReportingPeriod (tax year)
    String taxYear = CWUtils.taxYear(spec.getReportingPeriod());
    if (Objects.isNull(taxYear)) {
      messages.add("Reporting Period (tax year) needs to be set.");
    }

    // MessageRefId - needs to start with CW + reporting year + continuation (CRIB number of the delivering FI or
    // MDES number of a sponsor + own identification) (MDES check 7)
    String messageRefId = spec.getMessageRefId();
    if (isNullOrEmpty(messageRefId)) {
      messages.add("Message Reference ID needs to be set (MDES check 7).");
    } else {
      // The tax year may be null here, which triggers the shape-only prefix check.
      checkReference("Message Reference ID", messageRefId, taxYear, "7-9", messages);
      // identifiers is null, so the message reference may continue only with the sending company
      // IN.
      checkCribContinuation("Message Reference ID", messageRefId, taxYear, spec.getSendingCompanyIN(), null, messages);
    }

    // CorrMessageRefId - mandatory for CRS702, not allowed for CRS701
    String corrMessageRefId = spec.getCorrMessageRefId();
    // CRS703 neither requires nor forbids a CorrMessageRefId.
    if (CRS702.equals(messageTypeIndic) && isNullOrEmpty(corrMessageRefId)) {
      messages.add("Corresponding Message Reference ID is mandatory for a correction message CRS702 "
        + "(MDES check 11).");
    }
    if (CRS701.equals(messageTypeIndic) && !isNullOrEmpty(corrMessageRefId)) {
      messages.add("Corresponding Message Reference ID is not allowed for a message with new data CRS701 "
        + "(User guide FC XML 2.2, p. 12).");
    }
    // The reference format is checked whenever the value is present, including on CRS703.
    if (!isNullOrEmpty(corrMessageRefId)) {
      checkReference("Corresponding Message Reference ID", corrMessageRefId, taxYear, "14/16", messages);
    }
  }

  /**
   * Validates the Reporting FI (MDES checks 22, 23, 25, 26 and 27).
   *
   * @param reportingFI {@link CorrectableOrganisationPartyType} object of the Reporting FI
   * @param messages List of messages
   */
  public void validateReportingFI(CorrectableOrganisationPartyType reportingFI, List<String> messages) {
    if (Objects.isNull(reportingFI)) {
      return;
    }
    try (FindingRecorder.Scope fiScope = findings.enter(reportingFiLocation(reportingFI))) {
      validateReportingFIRules(reportingFI, messages);
    }
  }

  private void validateReportingFIRules(CorrectableOrganisationPartyType reportingFI, List<String> messages) {
    String reportingFiName = organisationName(reportingFI);

    // Name (OECDName) - mandatory (MDES check 26)
    if (!hasOrganisationName(reportingFI.getName())) {
      messages.add("Reporting FI without name (MDES check 26).");
    }

    // ResCountryCode - always CW (MDES check 22)
    if (!CountryCodeType.CW.equals(reportingFI.getResCountryCode())) {
      messages.add("Residence Country Code of the Reporting FI must be CW (MDES check 22). "
        + "Reporting FI: " + reportingFiName);
    }

    // TIN - min. 1, the GIIN of the Reporting FI must be present for an FFI, otherwise the CRIB number (MDES checks
    // 23/25)
    if (isNullOrEmpty(firstTin(reportingFI.getTIN()))) {
      messages.add("TIN of the Reporting FI is mandatory: the GIIN for an FFI, otherwise the CRIB number (MDES "
        + "checks 23/25). Reporting FI: " + reportingFiName);
    }
    // isReportingFI false here means no US TIN format check for the Reporting FI.
    checkTinIssuedBy(reportingFI.getTIN(), "Reporting FI " + reportingFiName, false, messages);

    // Address - min. 1, with CountryCode CW (MDES check 27)
    checkAddresses(reportingFI.getAddress(), "Reporting FI " + reportingFiName, CountryCodeType.CW, "27", messages);

    // DocSpec mandatory
    if (Objects.isNull(reportingFI.getDocSpec())) {
      messages.add("Missing DocSpec element for Reporting FI " + reportingFiName);
    }
  }

  /**
   * Validates the Sponsor (MDES checks 38, 40, 90 and 97).
   *
   * @param sponsor {@link CorrectableOrganisationPartyType} object of the Sponsor
   * @param messages List of messages
   */
  public void validateSponsor(CorrectableOrganisationPartyType sponsor, List<String> messages) {
    if (Objects.isNull(sponsor)) {
      return;
    }
    try (FindingRecorder.Scope sponsorScope = findings.enter(sponsorLocation(sponsor))) {
      validateSponsorRules(sponsor, messages);
    }
  }

  private void validateSponsorRules(CorrectableOrganisationPartyType sponsor, List<String> messages) {
    String sponsorName = organisationName(sponsor);

    // Name (OECDName) - mandatory (MDES check 90)
    if (!hasOrganisationName(sponsor.getName())) {
      messages.add("Sponsor without name (MDES check 90).");
    }

    // ResCountryCode - mandatory (MDES check 38)
    if (Objects.isNull(sponsor.getResCountryCode())) {
      messages.add("Residence Country Code of the Sponsor is mandatory (MDES check 38). Sponsor: " + sponsorName);
    }

    // TIN (GIIN) - mandatory (MDES check 40)
    if (isNullOrEmpty(firstTin(sponsor.getTIN()))) {
      messages.add("TIN (GIIN) of the Sponsor is mandatory (MDES check 40). Sponsor: " + sponsorName);
    }

    // FilerCategory - FATCA607, FATCA608 or FATCA609 (MDES check 97)
    FatcaFilerCategoryEnumType filerCategory = sponsor.getFilerCategory();
    // A missing filer category fails all three comparisons and is reported.
    if (!(FatcaFilerCategoryEnumType.FATCA_607 == filerCategory) && !(FatcaFilerCategoryEnumType.FATCA_608 == filerCategory)
      && !(FatcaFilerCategoryEnumType.FATCA_609 == filerCategory)) {
      messages.add("Filer Category of the Sponsor must be FATCA607, FATCA608 or FATCA609 (MDES check 97). Sponsor: "
        + sponsorName);
    }

    // Address - min. 1, without constraint on the country
    checkAddresses(sponsor.getAddress(), "Sponsor " + sponsorName, null, null, messages);

    // DocSpec mandatory
    if (Objects.isNull(sponsor.getDocSpec())) {
      messages.add("Missing DocSpec element for Sponsor " + sponsorName);
    }
  }

  /**
   * A nil report has to have the field NoAccountToReport set to <i>yes</i>.
   *
   * @param nilReport {@link CorrectableNilReportType} object
   * @param messages List of messages
   */
  public void validateNilReport(CorrectableNilReportType nilReport, List<String> messages) {
    if (Objects.isNull(nilReport)) {
      return;
    }
    try (FindingRecorder.Scope nilScope = findings.enter(nilReportLocation(nilReport))) {
      validateNilReportRules(nilReport, messages);
    }
  }

  private void validateNilReportRules(CorrectableNilReportType nilReport, List<String> messages) {
    // Exact, case-sensitive match: null, YES or true all fail.
    if (!"yes".equals(nilReport.getNoAccountToReport())) {
      messages.add("Field NoAccountToReport must contain values yes.");
    }

    // DocSpec with a Document Reference ID is mandatory
    DocSpecType docSpecType = nilReport.getDocSpec();
    if (Objects.isNull(docSpecType)) {
      messages.add("Missing DocSpec-element for nil report");
      // Without a DocSpec the DocRefId check cannot run, so the method stops here.
      return;
    }
    if (isNullOrEmpty(docSpecType.getDocRefId())) {
      messages.add("Missing Document Reference ID for nil report");
    }
  }

  /**
   * Validates an AccountReport: DocSpec, account number, account balance, the account holder, the controlling
   * persons, the substantial owners and the payments.
   *
   * @param acctReport {@link CorrectableAccountReportType} object of the account report
   * @param messages List of messages
   */
  public void validateAccountReport(CorrectableAccountReportType acctReport, List<String> messages) {
    if (Objects.isNull(acctReport)) {
      return;
    }
    FindingLocation location = accountLocation(acctReport);
    try (FindingRecorder.Scope accountScope = findings.enter(location)) {
      validateAccountReportRules(acctReport, location, messages);
    }
  }

  private void validateAccountReportRules(CorrectableAccountReportType acctReport, FindingLocation location,
      List<String> messages) {
    String accountNumberValue = accountNumber(acctReport);

    // DocSpec mandatory
    if (Objects.isNull(acctReport.getDocSpec())) {
      messages.add("Missing DocSpec element for account: " + accountNumberValue);
    }

    // AccountNumber - mandatory (MDES check 45); with structure check for IBANs / ISINs (MDES checks 100/101)
    AccountNumber_Type accountNumber = acctReport.getAccountNumber();
    if (Objects.isNull(accountNumber) || isNullOrEmpty(accountNumber.getValue())) {
      messages.add("Account Number is mandatory; if there is no account number, NANUM must be reported " +
        "(MDES check 45).");
    } else {
      // The value is matched as given, so any blank makes both patterns fail.
      String accountNumberWithoutBlanks = accountNumber.getValue();
      // Only the structure is matched; no check digits are computed. DE89370400440532013000
      // matches, while de89... or DE8X... do not. Accepted lengths are 5 to 34 characters.
      if (AccountNumberType.OECD_601.equals(accountNumber.getAccNumberType())
        && !IBAN_STRUCTURE.matcher(accountNumberWithoutBlanks).matches()) {
        messages.add("Account number " + accountNumberWithoutBlanks
          + " does not have the structure of an IBAN (account number type OECD601, MDES check 100).");
      }
      if (AccountNumberType.OECD_603.equals(accountNumber.getAccNumberType())
        && !ISIN_STRUCTURE.matcher(accountNumberWithoutBlanks).matches()) {
        messages.add("Account number " + accountNumberWithoutBlanks
          + " does not have the structure of an ISIN (account number type OECD603, MDES check 101).");
      }
    }

    // AccountBalance - mandatory, >= 0 (MDES check 102)
    MonAmntType accountBalance = acctReport.getAccountBalance();
    if (Objects.isNull(accountBalance) || Objects.isNull(accountBalance.getValue())
      || Objects.isNull(accountBalance.getCurrCode())) {
      // The negative-value check below runs only when value and currency are both present.
      messages.add("Missing account balance or currency for account: " + accountNumberValue);
    } else if (accountBalance.getValue().compareTo(BigDecimal.ZERO) < 0) {
      // compareTo ignores scale, so -0.00 counts as zero and passes.
      messages.add("The account balance must be zero or greater (MDES check 102). Account: " + accountNumberValue);
    }

    // AccountHolder - individual or organisation
    AccountHolderType accountHolder = acctReport.getAccountHolder();
    AcctHolderTypeCrsEnumType acctHolderTypeCrs = null;
    AcctHolderTypeFatcaEnumType acctHolderTypeFatca = null;
    // Comparing the two null checks catches both "neither set" and "both set". In either case the
    // holder types stay null, so the CRS101/FATCA type rules below do not apply.
    if (Objects.isNull(accountHolder)
      || (Objects.isNull(accountHolder.getIndividual()) == Objects.isNull(accountHolder.getOrganisation()))) {
      messages.add("Exactly one account holder (individual or organisation) must be set for account: "
        + accountNumberValue);
    } else {
      acctHolderTypeCrs = accountHolder.getAcctHolderTypeCRS();
      acctHolderTypeFatca = accountHolder.getAcctHolderTypeFATCA();
      try (FindingRecorder.Scope holderScope = findings.enter(
        accountPartLocationOf(location, FindingKind.ACCOUNT_HOLDER, -1))) {
        if (Objects.nonNull(accountHolder.getIndividual())) {
          validateAccountHolderIndividual(accountHolder.getIndividual(), accountNumberValue, messages);
        } else {
          validateAccountHolderOrganisation(accountHolder.getOrganisation(), acctHolderTypeCrs, acctHolderTypeFatca,
            accountNumberValue, messages);
        }
      }
    }

    // ControllingPerson - mandatory for an organisation holder of type CRS101, must not occur for CRS102 /
    // CRS103 (MDES checks 65/106)
    List<ControllingPersonType> controllingPersons = acctReport.getControllingPerson();
    // True whenever an organisation is present, regardless of the controlling persons list.
    boolean isOrganisationWithControlledPersons = Objects.nonNull(accountHolder) && Objects.nonNull(accountHolder.getOrganisation());
    if (isOrganisationWithControlledPersons) {
      if ((AcctHolderTypeCrsEnumType.CRS_101 == acctHolderTypeCrs) && controllingPersons.isEmpty()) {
        messages.add("Controlling Persons are mandatory for account holder type CRS101 (MDES check 65). Account: "
          + accountNumberValue);
      }
      if (((AcctHolderTypeCrsEnumType.CRS_102 == acctHolderTypeCrs)
        || (AcctHolderTypeCrsEnumType.CRS_103 == acctHolderTypeCrs)) && !controllingPersons.isEmpty()) {
        // acctHolderTypeCrs is known to be CRS102 or CRS103 here, so value() is called on a
        // non-null enum.
        messages.add("Controlling Persons must not be reported for account holder type " + acctHolderTypeCrs.value()
          + " (MDES check 106). Account: " + accountNumberValue);
      }
    }
    // Every controlling person is validated, whatever the holder type; the rules above only govern
    // whether the list may be empty.
    for (ControllingPersonType controllingPerson : controllingPersons) {
      try (FindingRecorder.Scope controllingPersonScope = findings.enter(
        accountPartLocationOf(location, FindingKind.CONTROLLING_PERSON, indexOfIdentity(controllingPersons, controllingPerson)))) {
        validateControllingPerson(controllingPerson, accountNumberValue, messages);
      }
    }

    // SubstantialOwner - only for an organisation holder with acctHolderTypeFATCA FATCA101/FATCA102; mandatory for
    // FATCA101/FATCA102 (MDES checks 61a/61b/62a/62b)
    List<SubstantionalOwnerPartyType> substantialOwners = acctReport.getSubstantialOwner();
    if (isOrganisationWithControlledPersons
      && ((AcctHolderTypeFatcaEnumType.FATCA_101 == acctHolderTypeFatca)
          || (AcctHolderTypeFatcaEnumType.FATCA_102 == acctHolderTypeFatca))
      && substantialOwners.isEmpty()) {
      messages.add("Substantial Owners are mandatory for account holder type " + acctHolderTypeFatca.value()
        + " (MDES check 61a). Account: " + accountNumberValue);
    }
    // Individual holders and organisations of any other FATCA type, or with no FATCA type, get
    // this message when owners are listed.
    if (!substantialOwners.isEmpty() && (!isOrganisationWithControlledPersons
        || ((AcctHolderTypeFatcaEnumType.FATCA_101 != acctHolderTypeFatca)
            && (AcctHolderTypeFatcaEnumType.FATCA_102 != acctHolderTypeFatca)))) {
      messages.add("Substantial Owners are only reported for an organisation with account holder type FATCA101 or "
        + "FATCA102 (MDES checks 61b/62a/62b). Account: " + accountNumberValue);
    }
    for (SubstantionalOwnerPartyType substantialOwner : substantialOwners) {
      try (FindingRecorder.Scope substantialOwnerScope = findings.enter(
        accountPartLocationOf(location, FindingKind.SUBSTANTIAL_OWNER, indexOfIdentity(substantialOwners, substantialOwner)))) {
        validateSubstantialOwner(substantialOwner, accountNumberValue, messages);
      }
    }

    // Payment - type and amount mandatory (MDES check 88)
    for (PaymentType payment : acctReport.getPayment()) {
      if (Objects.isNull(payment)) {
        continue;
      }
      // The index comes from the full payment list, so skipped null entries still occupy
      // positions.
      try (FindingRecorder.Scope paymentScope = findings.enter(
        accountPartLocationOf(location, FindingKind.PAYMENT, indexOfIdentity(acctReport.getPayment(), payment)))) {
        if (Objects.isNull(payment.getType())) {
          messages.add("Payment type is mandatory when a payment is reported (MDES check 88). Account: "
            + accountNumberValue);
        }
        if (Objects.isNull(payment.getPaymentAmnt()) || Objects.isNull(payment.getPaymentAmnt().getValue())
          || Objects.isNull(payment.getPaymentAmnt().getCurrCode())) {
          messages.add("Payment without amount or currency for account: " + accountNumberValue);
        }
      }
    }
  }

  /**
   * Validates an individual account holder (MDES checks 48, 49, 50 and 55).
   */
  private void validateAccountHolderIndividual(AccountPersonPartyType individual, String accountNumber,
      List<String> messages) {
    String holderId = "account holder of account " + accountNumber;

    // Country is mandatory (MDES check 48)
    if (individual.getResCountryCode().isEmpty()) {
      // The residence code is a list here; only emptiness is checked, not its contents.
      messages.add("Residence Country Code of the individual " + holderId + " is mandatory (MDES check 48).");
    }

    // first and last name are mandatory, report NFN for an unknown first name (MDES checks 49/50)
    checkPersonNames(individual.getName(), holderId, "49", "50", messages);

    // TIN - issuing country and US TIN format
    checkTinIssuedBy(individual.getTIN(), "individual " + holderId, true, messages);

    // Address - min. 1 (MDES check 55)
    checkAddresses(individual.getAddress(), "individual " + holderId, null, "55", messages);
  }

  /**
   * Validates an organisation account holder (MDES checks 59, 60, 78 and 80).
   */
  private void validateAccountHolderOrganisation(AccountholderOrganisationPartyType organisation,
      AcctHolderTypeCrsEnumType acctHolderTypeCrs, AcctHolderTypeFatcaEnumType acctHolderTypeFatca,
      String accountNumber, List<String> messages) {
    String holderId = "organisation " + organisationName(organisation.getName()) + " (account " + accountNumber + ")";

    // Name - min. 1 (MDES check 78)
    if (!hasOrganisationName(organisation.getName())) {
      messages.add("Name of the account holder organisation is mandatory (MDES check 78). Account: " + accountNumber);
    }

    // Country is mandatory
    if (organisation.getResCountryCode().isEmpty()) {
      messages.add("Residence Country Code of the account holder " + holderId + " is mandatory.");
    }

    // AcctHolderTypeFATCA mandatory for US residents, AcctHolderTypeCRS mandatory for non-US residents (checks 59/60)
    boolean hasUsResidence = organisation.getResCountryCode().contains(CountryCodeType.US);
    // Null entries in the list count as neither US nor non-US residence.
    boolean hasNonUsResidence = organisation.getResCountryCode().stream().anyMatch(
      country -> Objects.nonNull(country) && !CountryCodeType.US.equals(country));
    if (hasUsResidence && Objects.isNull(acctHolderTypeFatca)) {
      messages.add("Account holder type FATCA is mandatory for an organisation resident in the US (MDES check 59): "
        + holderId);
    }
    if (hasNonUsResidence && Objects.isNull(acctHolderTypeCrs)) {
      messages.add("Account holder type CRS is mandatory for an organisation resident outside the US "
        + "(MDES check 60): " + holderId);
    }

    // TIN - issuing country and US TIN format
    checkTinIssuedBy(organisation.getTIN(), holderId, true, messages);

    // Address - min. 1 (MDES check 80)
    checkAddresses(organisation.getAddress(), holderId, null, "80", messages);
  }

  /**
   * Validates a controlling person: an individual with residence country (not US), first and last name, TIN
   * issuing country and address (MDES checks 67, 85, 86, 89 and 122).
   */
  private void validateControllingPerson(ControllingPersonType controllingPerson, String accountNumber,
      List<String> messages) {
    if (Objects.isNull(controllingPerson) || Objects.isNull(controllingPerson.getIndividual())) {
      messages.add("Controlling Person without individual data. Account: " + accountNumber);
      return;
    }

    PersonPartyType individual = controllingPerson.getIndividual();
    String holderId = "controlling person of account " + accountNumber;

    // the country is mandatory - a US country code is not allowed (US persons are reported as substantial owners,
    // MDES check 122)
    if (individual.getResCountryCode().isEmpty()) {
      messages.add("Residence Country Code of the " + holderId + " is mandatory (MDES check 89).");
    } else if (individual.getResCountryCode().contains(CountryCodeType.US)) {
      // US anywhere in the list triggers this message, even when other countries are listed too.
      messages.add("Residence Country Code of the " + holderId
        + " must not be US; US persons are reported as Substantial Owners (MDES check 122).");
    }

    // first and last name are mandatory; report NFN for an unknown first name (MDES checks 85/86)
    checkPersonNames(individual.getName(), holderId, "85", "86", messages);

    // TIN - issuing country
    checkTinIssuedBy(individual.getTIN(), holderId, false, messages);

    // Address - min. 1 (MDES check 67)
    checkAddresses(individual.getAddress(), holderId, null, "67", messages);
  }

  /**
   * Validates a substantial owner: an individual resident in the US with first and last name, min. 1 TIN and
   * address, or an organisation resident in the US with min. 1 TIN and address (MDES checks 23, 63, 64, 81, 82, 83
   * and 105).
   */
  private void validateSubstantialOwner(SubstantionalOwnerPartyType substantialOwner, String accountNumber,
      List<String> messages) {
    if (Objects.isNull(substantialOwner)) {
      return;
    }
    String holderId = "substantial owner of account " + accountNumber;

    // When both individual and organisation are set, only the individual data is validated.
    if (Objects.nonNull(substantialOwner.getIndividual())) {
      PersonPartyType individual = substantialOwner.getIndividual();

      // ResCountryCode - must be US (MDES check 63)
      if (!individual.getResCountryCode().contains(CountryCodeType.US)) {
        // US must be among the codes; other codes alongside it are accepted.
        messages.add("Residence Country Code of the individual " + holderId + " must be US (MDES check 63).");
      }

      // first and last name are mandatory; report NFN for an unknown first name (MDES checks 83/82)
      checkPersonNames(individual.getName(), "individual " + holderId, "83", "82", messages);

      // TIN - min. 1 (MDES check 23)
      if (isNullOrEmpty(firstTin(individual.getTIN()))) {
        messages.add("TIN of the individual " + holderId + " is mandatory (MDES check 23).");
      }
      checkTinIssuedBy(individual.getTIN(), "individual " + holderId, true, messages);

      // Address - min. 1 (MDES check 64)
      checkAddresses(individual.getAddress(), "individual " + holderId, null, "64", messages);
    } else if (Objects.nonNull(substantialOwner.getOrganisation())) {
      OrganisationPartyType organisation = substantialOwner.getOrganisation();

      // ResCountryCode - must be US (MDES check 81)
      if (!CountryCodeType.US.equals(organisation.getResCountryCode())) {
        // Here the residence code is a single value, compared directly; null fails.
        messages.add("Residence Country Code of the organisation " + holderId + " must be US (MDES check 81).");
      }

      // TIN - min. 1 (MDES check 23)
      if (isNullOrEmpty(firstTin(organisation.getTIN()))) {
        messages.add("TIN of the organisation " + holderId + " is mandatory (MDES check 23).");
      }
      checkTinIssuedBy(organisation.getTIN(), "organisation " + holderId, true, messages);

      // Address - min. 1
      checkAddresses(organisation.getAddress(), "organisation " + holderId, null, null, messages);
    } else {
      messages.add("Substantial Owner without individual or organisation data. Account: " + accountNumber);
    }
  }

  // === findings location helpers ===

  /**
   * The Reporting FI element with its document reference - null if absent.
   */
  private FindingLocation reportingFiLocation(CorrectableOrganisationPartyType reportingFI) {
    return Objects.isNull(reportingFI) ? null
      : elementLocationOf(FindingKind.REPORTING_FI, reportingFI, docRefId(reportingFI.getDocSpec()));
  }

  /**
   * The Sponsor element with its document reference - null if absent.
   */
  private FindingLocation sponsorLocation(CorrectableOrganisationPartyType sponsor) {
    return Objects.isNull(sponsor) ? null
      : elementLocationOf(FindingKind.SPONSOR, sponsor, docRefId(sponsor.getDocSpec()));
  }

  private FindingLocation nilReportLocation(CorrectableNilReportType nilReport) {
    return Objects.isNull(nilReport) ? null
      : elementLocationOf(FindingKind.NIL_REPORT, nilReport, docRefId(nilReport.getDocSpec()));
  }

  private FindingLocation accountLocation(CorrectableAccountReportType accountReport) {
    if (Objects.isNull(accountReport)) {
      return null;
    }
    AccountNumber_Type accountNumber = accountReport.getAccountNumber();
    return accountLocationOf(accountReport, docRefId(accountReport.getDocSpec()),
      Objects.nonNull(accountNumber) ? accountNumber.getValue() : null);
  }

  private static String docRefId(DocSpecType docSpec) {
    return Objects.nonNull(docSpec) ? docSpec.getDocRefId() : null;
  }

  // === document type indicator, DocRefId and identifiers ===

  /**
   * Validates the DocSpec of one element: the document type indicator (nil report types, resent data only for the
   * Reporting FI, only new data in a CRS701, only corrections/deletions in a CRS702), the document reference ID and
   * the corresponding document reference ID.
   *
   * @return int[] with element 0 = 1 if a test type indicator (OECD10-OECD13) was found and element 1 = 1 if a
   *         regular type indicator (OECD0-OECD3) was found
   */
  private int[] checkDocSpec(DocSpecType docSpec, String element, boolean isReportingFI, boolean isNilReport,
      String messageTypeIndic, String taxYear, Set<String> identifiers, Map<String, String> docRefIds,
      boolean docRefIdValidation, List<String> messages) {
    // Element 0 marks test data and element 1 marks regular data. A present DocTypeIndic sets
    // exactly one of them: OECD12 gives {1, 0}, while OECD2 or any other indicator outside TEST
    // gives {0, 1}. A missing DocSpec or DocTypeIndic leaves {0, 0}, so that element never counts
    // toward the test/production mix.
    int[] testAndRegularData = {0, 0};
    // A missing DocSpec is reported by the element's own rule checks, not here.
    if (Objects.isNull(docSpec)) {
      return testAndRegularData;
    }

    DocTypeIndicEnumType docTypeIndic = docSpec.getDocTypeIndic();
    if (Objects.isNull(docTypeIndic)) {
      messages.add("Document type (DocTypeIndic) is missing for " + element);
    } else {
      // check OECD10-OECD13 = test data, OECD0-OECD3 = regular data (MDES checks 95/96)
      testAndRegularData[TEST.contains(docTypeIndic) ? 0 : 1] = 1;

      // nil reports only with DocTypeIndic OECD1, OECD3, OECD11 or OECD13 (MDES check 120)
      if (isNilReport && !NIL_REPORT_DOC_TYPES.contains(docTypeIndic)) {
        // This is an else-if chain, so a Nil Report with a forbidden indicator gets only this
        // message, even when the indicator is a resent type.
        messages.add("Document type " + docTypeIndic.value() + " is not allowed for a Nil Report, only OECD1, OECD3, "
          + "OECD11 and OECD13 (User guide FC XML 2.2, 4.1.9, p. 33; MDES check 120).");
      } else if (RESENT.contains(docTypeIndic) && !isReportingFI) {
        // resent data (OECD0/OECD10) is only allowed for the Reporting FI (MDES check 119)
        messages.add("Document type " + docTypeIndic.value() + " (resent data) is only allowed for the Reporting FI "
          + "(User guide FC XML 2.2, p. 3; MDES check 119). Element: " + element);
      }

      // a CRS701 message contains only new data (OECD1/OECD11), a CRS702 only corrections or deletions
      // (OECD2/OECD3/OECD12/OECD13); the Reporting FI may also be resent (OECD0/OECD10) - MDES checks 112/113
      if (CRS701.equals(messageTypeIndic) && !NEW.contains(docTypeIndic)
        && !(isReportingFI && RESENT.contains(docTypeIndic))) {
        // The CRS701/CRS702 rules run independently of the nil report and resent rules above, so
        // one indicator can produce several messages. CRS703 has no indicator rule here beyond the
        // nil report types.
        messages.add("A message of type CRS701 contains only new data (OECD1/OECD11; OECD0/OECD10 for the Reporting "
          + "FI), found " + docTypeIndic.value() + " (MDES check 112). Element: " + element);
      }
      if (CRS702.equals(messageTypeIndic) && !CORRECTION.contains(docTypeIndic)
        && !(isReportingFI && RESENT.contains(docTypeIndic))) {
        messages.add("A message of type CRS702 contains only corrections or deletions (OECD2/OECD3/OECD12/OECD13; "
          + "OECD0/OECD10 for the Reporting FI), found " + docTypeIndic.value() + " (MDES check 113). Element: "
          + element);
      }

      // corrections and deletions have to have a corresponding document reference ID; only corrections and
      // deletions may contain a corresponding document reference ID (MDES checks 108/109a)
      boolean isCorrectionOrDeletion = CORRECTION.contains(docTypeIndic);
      if (isCorrectionOrDeletion && isNullOrEmpty(docSpec.getCorrDocRefId())) {
        messages.add("Corresponding Document Reference ID is mandatory for document type " + docTypeIndic.value()
          + " (MDES check 109). Element: " + element);
      }
      // Resent indicators (OECD0/OECD10) and new data (OECD1/OECD11) fall under this rule, so they
      // must carry no CorrDocRefId.
      if (!isCorrectionOrDeletion && !isNullOrEmpty(docSpec.getCorrDocRefId())) {
        messages.add("Corresponding Document Reference ID is not allowed for document type " + docTypeIndic.value()
          + " (MDES checks 108/109a). Element: " + element);
      }
    }

    // DocRefId - mandatory, starts with CW + reporting year + continuation, unique within the message (MDES checks
    // 29-31)
    String docRefId = docSpec.getDocRefId();
    // Read even when DocTypeIndic is missing, so the reference format is still checked in that
    // case.
    if (isNullOrEmpty(docRefId)) {
      // Controlled by the isDocRefIdOnlineCheck flag passed to isValid. A nil report's missing
      // DocRefId is still reported unconditionally by validateNilReportRules.
      if (docRefIdValidation) {
        messages.add("Document Reference ID is mandatory (MDES check 29). Element: " + element);
      }
    } else {
      checkReference("Document Reference ID of " + element, docRefId, taxYear, "30", messages);
      // Passes identifiers rather than the sending company IN. The sending company IN is already
      // in identifiers, so the accepted set is the sender plus every Reporting FI and Sponsor TIN.
      checkCribContinuation("Document Reference ID of " + element, docRefId, taxYear, null, identifiers, messages);
      // resent records of the Reporting FI are not checked for uniqueness (MDES check 31)
      boolean isResentRecord = isReportingFI && Objects.nonNull(docTypeIndic) && RESENT.contains(docTypeIndic);
      // Resent Reporting FI records (OECD0/OECD10) skip the map entirely: they are neither checked
      // nor recorded. A later element reusing the same ID is therefore not flagged against them.
      // For every other element, putIfAbsent keeps the first user's description and returns it on
      // a repeat, so the message names both elements.
      String duplicateOf = isResentRecord ? null : docRefIds.putIfAbsent(docRefId, element);
      if (Objects.nonNull(duplicateOf)) {
        messages.add("Document Reference ID " + docRefId + " is used more than once in the message (" + duplicateOf
          + " and " + element + "); it must be unique (MDES check 31).");
      }
    }

    // CorrDocRefId - optional, must start with CW + reporting year (MDES checks 33/37)
    if (!isNullOrEmpty(docSpec.getCorrDocRefId())) {
      checkReference("Corresponding Document Reference ID of " + element, docSpec.getCorrDocRefId(), taxYear,
        "33/37", messages);
    }

    return testAndRegularData;
  }

  // === reference checks ===

  /**
   * The reference starts with the country code CW followed by the tax year, contains no white-space characters and
   * is not longer than {@link #MAX_REFERENCE_ID_LENGTH} characters.
   */
  private void checkReference(String fieldName, String value, String taxYear, String checkId, List<String> messages) {
    // With tax year 2023 the prefix is CW2023: CW2023ABC passes and CW2022ABC fails. Without a tax
    // year only the shape is checked (CW plus four digits at the start, via lookingAt), so CW1999X
    // passes.
    String prefix = "CW" + (Objects.nonNull(taxYear) ? taxYear : "");
    if (Objects.nonNull(taxYear) && !value.startsWith(prefix)) {
      messages.add(fieldName + " " + value + " must start with CW followed by the tax year, i.e. " + prefix + " (MDES check " + checkId
        + ").");
    } else if (Objects.isNull(taxYear) && !CW_YEAR_PREFIX.matcher(value).lookingAt()) {
      messages.add(fieldName + " " + value + " must start with CW followed by the tax year (YYYY) (MDES check " + checkId
        + ").");
    }
    if (WHITESPACE.matcher(value).find()) {
      messages.add(fieldName + " " + value + " must not contain spaces (MDES check " + checkId + ").");
    }
    // String.length counts UTF-16 code units, so a supplementary character counts twice. This
    // message carries no MDES check id.
    if (value.length() > MAX_REFERENCE_ID_LENGTH) {
      messages.add(fieldName + " exceeds " + MAX_REFERENCE_ID_LENGTH + " characters: " + value.length());
    }
  }

  /**
   * Adds a note if the reference does not continue after CW + tax year with a known identifier (the sending company
   * IN or a TIN of a Reporting FI / Sponsor) followed by an own identification.
   */
  private void checkCribContinuation(String fieldName, String value, String taxYear, String sendingCompanyIN,
      Set<String> identifiers, List<String> messages) {
    // No tax year or a wrong prefix has already been reported by checkReference, so no note is
    // added on top.
    if (Objects.isNull(taxYear)) {
      return;
    }
    String prefix = "CW" + taxYear;
    if (!value.startsWith(prefix)) {
      return;
    }
    // Everything after the prefix must start with a known identifier and have at least one more
    // character. Take tax year 2023 and candidate 123456: CW2023123456X passes, while CW2023123456
    // and CW2023999 get the note.
    String afterTaxYear = value.substring(prefix.length());
    // candidates are the sending company IN and the TIN identifiers of the document
    Set<String> candidates = new LinkedHashSet<>();
    if (!isNullOrEmpty(sendingCompanyIN)) {
      candidates.add(sendingCompanyIN.replaceAll("\\s", ""));
    }
    if (Objects.nonNull(identifiers)) {
      candidates.addAll(identifiers);
    }
    // With no sending company IN and no TINs there is nothing to compare against, so no note is
    // ever added.
    if (candidates.isEmpty()) {
      return;
    }
    for (String candidate : candidates) {
      // The isEmpty guard keeps an empty candidate from matching every reference.
      if (!candidate.isEmpty() && afterTaxYear.startsWith(candidate) && afterTaxYear.length() > candidate.length()) {
        return;
      }
    }
    // Prefixed with "Note:" and added to the same list as the error messages.
    messages.add("Note: " + fieldName + " " + value + " should continue after " + prefix
      + " with the CRIB number of the delivering FI (or the MDES number of a sponsor) followed by an own "
      + "identification (Handleiding FATCA CRS 3.2, 3.2).");
  }

  /**
   * The CRIB numbers / TINs present in the document: the sending company IN and the TINs of the Reporting FIs and
   * sponsors.
   */
  private Set<String> identifiers(FATCACRS dto) {
    Set<String> identifiers = new LinkedHashSet<>();
    if (Objects.nonNull(dto.getMessageHeader()) && !isNullOrEmpty(dto.getMessageHeader().getSendingCompanyIN())) {
      // Whitespace is removed everywhere in the value, not just at the ends, so 12 34 56 becomes
      // 123456 for the prefix comparison.
      identifiers.add(dto.getMessageHeader().getSendingCompanyIN().replaceAll("\\s", ""));
    }
    for (FatcaCrsType messageBody : dto.getMessageBody()) {
      if (Objects.isNull(messageBody)) {
        continue;
      }
      addTins(messageBody.getReportingFI(), identifiers);
      if (Objects.nonNull(messageBody.getReportingGroup())) {
        addTins(messageBody.getReportingGroup().getSponsor(), identifiers);
      }
    }
    return identifiers;
  }

  /**
   * Adds all non-empty TIN values of a party (Reporting FI or Sponsor) to the given identifier collection.
   */
  private void addTins(CorrectableOrganisationPartyType party, Set<String> identifiers) {
    if (Objects.isNull(party)) {
      return;
    }
    // All TINs of the party are added, not only the first.
    for (TINType tin : party.getTIN()) {
      if (Objects.nonNull(tin) && !isNullOrEmpty(tin.getValue())) {
        identifiers.add(tin.getValue().replaceAll("\\s", ""));
      }
    }
  }

  // === shared validation helpers ===

  /**
   * An issuing country (issuedBy) is mandatory for every TIN (MDES checks 24/77). A US TIN is valid if it has the
   * format 999999999, 99-9999999 or 999-99-9999 (MDES check 105).
   */
  private void checkTinIssuedBy(List<TINType> tins, String element, boolean usTinFormatCheck, List<String> messages) {
    if (Objects.isNull(tins)) {
      return;
    }
    for (TINType tin : tins) {
      // TINs with empty values are skipped entirely, so a missing issuedBy is reported only for
      // TINs that have a value.
      if (Objects.isNull(tin) || isNullOrEmpty(tin.getValue())) {
        continue;
      }
      // The format check runs only when the caller asks for it and issuedBy is US. For example,
      // 123-45-6789 and 12-3456789 match, while 12345678 (eight digits) and 123-456789 do not.
      if (Objects.isNull(tin.getIssuedBy())) {
        messages.add("Issuing country (issuedBy) of the TIN " + tin.getValue() + " is mandatory "
          + "(MDES checks 24/77): " + element);
      } else if (usTinFormatCheck && CountryCodeType.US.equals(tin.getIssuedBy())
        && !US_TIN.matcher(tin.getValue()).matches()) {
        messages.add("US TIN " + tin.getValue() + " must have the format 999999999, 99-9999999 or 999-99-9999 "
          + "(MDES check 105): " + element);
      }
    }
  }

  /**
   * For persons at least one name is mandatory, and each name needs a first name (FirstName) and a last name
   * (LastName); if the first name is unknown, NFN is reported.
   *
   * @param names the list of names of the person
   * @param element description of the person, e.g. <i>individual account holder of account XY</i>
   * @param firstNameCheck MDES check for the first name rule
   * @param lastNameCheck MDES check for the last name rule
   */
  private void checkPersonNames(List<NamePersonType> names, String element, String firstNameCheck,
      String lastNameCheck, List<String> messages) {
    // A list that holds only null entries yields no message at all.
    if (Objects.isNull(names) || names.isEmpty()) {
      messages.add("Name of the " + element + " is mandatory.");
      return;
    }
    // Every name entry needs both parts, not just one entry per person.
    for (NamePersonType name : names) {
      if (Objects.isNull(name)) {
        continue;
      }
      if (Objects.isNull(name.getFirstName()) || isNullOrEmpty(name.getFirstName().getValue())) {
        messages.add("First name of the " + element + " is mandatory; if it is not known, report NFN (MDES check "
          + firstNameCheck + ").");
      }
      if (Objects.isNull(name.getLastName()) || isNullOrEmpty(name.getLastName().getValue())) {
        messages.add("Last name of the " + element + " is mandatory (MDES check " + lastNameCheck + ").");
      }
    }
  }

  /**
   * At least one address is mandatory; every address needs a country code, a city in a structured address
   * (AddressFix), text in a free address (AddressFree) and at least one of both. If a fixed country is required,
   * it is checked here too.
   *
   * @param addresses the list of addresses of the person
   * @param element description of the person, e.g. <i>individual account holder of account XY</i>
   * @param requiredCountry country code every address has to have, or null if no fixed country is required
   * @param countryCheck MDES check for the country rule, or null
   */
  private void checkAddresses(List<AddressType> addresses, String element, CountryCodeType requiredCountry,
      String countryCheck, List<String> messages) {
    if (Objects.isNull(addresses) || addresses.isEmpty()) {
      messages.add("Address of the " + element + " is mandatory.");
      return;
    }
    for (AddressType address : addresses) {
      if (Objects.isNull(address)) {
        continue;
      }
      CountryCodeType countryCode = null;
      boolean hasAddressFree = false;
      boolean hasAddressFix = false;
      // The address content is a mixed JAXB list dispatched by element local name. The casts
      // depend on CountryCode and AddressFix being bound to those types.
      for (JAXBElement<?> addressType : address.getContent()) {
        String addressTypePart = addressType.getName().getLocalPart();
        Object value = addressType.getValue();
        if ("CountryCode".equals(addressTypePart)) {
          // If several CountryCode elements appear, only the last one is kept.
          countryCode = (CountryCodeType) value;
        } else if ("AddressFix".equals(addressTypePart)) {
          hasAddressFix = true;
          AddressFixType addressFix = (AddressFixType) value;
          if (Objects.isNull(addressFix) || isNullOrEmpty(addressFix.getCity())) {
            messages.add("City is mandatory in a structured address (AddressFix) of the " + element
              + " (MDES check 28).");
          }
        } else if ("AddressFree".equals(addressTypePart)) {
          hasAddressFree = true;
          if (Objects.isNull(value) || value.toString().trim().isEmpty()) {
            messages.add("A free address (AddressFree) must contain text: " + element
              + " (MDES check 104).");
          }
        }
      }
      // The MDES check id is appended only when the caller supplies one.
      if (Objects.isNull(countryCode)) {
        messages.add("Country code of the address of the " + element + " is mandatory"
          + (Objects.nonNull(countryCheck) ? " (MDES check " + countryCheck + ")." : "."));
      } else if (Objects.nonNull(requiredCountry) && !requiredCountry.equals(countryCode)) {
        messages.add("Country code of the address of the " + element + " must be " + requiredCountry.name()
          + (Objects.nonNull(countryCheck) ? " (MDES check " + countryCheck + ")." : "."));
      }
      // An address with only a CountryCode element gets this message.
      if (!hasAddressFree && !hasAddressFix) {
        messages.add("Address of the " + element + " contains neither AddressFix nor AddressFree.");
      }
    }
  }

  // === name and tin helpers ===

  /**
   * @return true if there is a non-empty organisation (OECD) name
   */
  private static boolean hasOrganisationName(List<NameOrganisationType> nameOrganisationTypes) {
    // Names that are null or contain only whitespace count as absent.
    if (Objects.isNull(nameOrganisationTypes)) {
      return false;
    }
    for (NameOrganisationType nameOrganisationType : nameOrganisationTypes) {
      if (Objects.nonNull(nameOrganisationType) && Objects.nonNull(nameOrganisationType.getValue())
        && !nameOrganisationType.getValue().trim().isEmpty()) {
        return true;
      }
    }
    return false;
  }

  private static String organisationName(CorrectableOrganisationPartyType party) {
    return Objects.isNull(party) ? "N/A" : organisationName(party.getName());
  }

  /**
   * Returns the first non-blank name untrimmed, or N/A for use in messages.
   */
  private static String organisationName(List<NameOrganisationType> nameOrganisationTypes) {
    if (Objects.nonNull(nameOrganisationTypes)) {
      for (NameOrganisationType nameOrganisationType : nameOrganisationTypes) {
        if (Objects.nonNull(nameOrganisationType) && Objects.nonNull(nameOrganisationType.getValue())
          && !nameOrganisationType.getValue().trim().isEmpty()) {
          return nameOrganisationType.getValue();
        }
      }
    }
    return "N/A";
  }

  /**
   * Returns the first non-blank TIN, trimmed, or null when there is none.
   */
  private static String firstTin(List<TINType> tinTypes) {
    if (Objects.nonNull(tinTypes)) {
      for (TINType tinType : tinTypes) {
        if (Objects.nonNull(tinType) && Objects.nonNull(tinType.getValue()) && !tinType.getValue().trim().isEmpty()) {
          return tinType.getValue().trim();
        }
      }
    }
    return null;
  }

  /**
   * The caller must pass a non-null report. An empty account number is returned unchanged; only
   * null gets the placeholder.
   */
  private static String accountNumber(CorrectableAccountReportType acctReport) {
    return (Objects.nonNull(acctReport.getAccountNumber()) && Objects.nonNull(acctReport.getAccountNumber().getValue()))
      ? acctReport.getAccountNumber().getValue()
      : "Account Number N/A";
  }
}
