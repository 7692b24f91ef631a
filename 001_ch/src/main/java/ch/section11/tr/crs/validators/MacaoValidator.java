/*
 * Checks a Macao CRS AEOI document (MOAEOI) and appends readable messages to a caller's list,
 * returning whether the run added no errors. isValid is the entry point. It resets per-run fields,
 * then walks the message header. Next it walks the body down to each account report and its doc
 * spec, account holder, controlling persons and payments. After that it runs the pre-1.4 value
 * checks, the sequence checks, the CorrDocRefId check and the status-message rules, and it clears
 * the run fields in its finally block. The static checkExportedFile checks a written file's name
 * and size without needing a run.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.validators.ValidatorUtils;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.mo.AccountHolderType;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.AddressFixType;
import ch.section11.tr.mo.AddressFreeType;
import ch.section11.tr.mo.AddressType;
import ch.section11.tr.mo.ControllingPersonType;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.CrsAcctHolderTypeEnumType;
import ch.section11.tr.mo.CrsBodyType;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.FIAccountNumberType;
import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.NameOrganisationType;
import ch.section11.tr.mo.NamePersonType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.OrganisationINType;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PaymentType;
import ch.section11.tr.mo.PersonPartyType;
import ch.section11.tr.mo.TINType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.FileSizeLimit;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.validator.routines.IBANValidator;
import org.apache.commons.validator.routines.checkdigit.ISINCheckDigit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schema-specific rules for the Macao report layer on top of AbstractBaseValidator, which supplies
 * the findings recorder, TIN validation, CorrDocRefId collection and error counting used below.
 * Most per-element methods are public and append to the list they are given. The ones that depend
 * on run state (the TIN flag, the DocRefId flag and the seen-ID set) behave differently when
 * called outside isValid, because those fields are reset there.
 */
public class MacaoValidator extends AbstractBaseValidator<MOAEOI, CurrCodeType, CountryCodeType> {
  private static final Logger logger = LoggerFactory.getLogger(MacaoValidator.class);
  /**
   * Builds the display names of individuals and organisations that appear in error messages.
   * fileSizeLimit creates an instance with new, so this field stays unset there; that path only
   * calls size and name getters.
   */
  @Inject MacaoUtils hkUtils;

  /**
   * Maximum number of lines in an AddressFree; a longer address gets one summary error in
   * validateFreeAddress.
   */
  static final int MAX_FREE_ADDRESS_LINES = 5;
  /**
   * Per-line limit of a free address. validateMessageSpec reuses it as the length limit of the
   * Attention Note.
   */
  static final int MAX_FREE_ADDRESS_LINE_LENGTH = 150;
  /**
   * Limit for the FI name, which validateMessageSpec also applies to the Contact field.
   */
  static final int MAX_FI_NAME_LENGTH = 120;
  /**
   * Shared length limit for the Message Reference ID, DocRefId, CorrDocRefId and CorrMessageRefId;
   * exactly 40 characters passes and 41 fails.
   */
  static final int MAX_REFERENCE_ID_LENGTH = 40;
  /** DSF XML Schema User Guide v1.4, Appendix B 2: first accepted return year. */
  static final int FIRST_RETURN_YEAR = 2017;
  /** DSF status message 60014: minimum accepted birth date year of a natural person. */
  static final int FIRST_BIRTH_YEAR = 1900;

  /**
   * The file name / message reference ID structure (User Guide v1.4, Part C 3): return year (4),
   * AEOI ID (4), creation date and time (14), 2-digit serial number.
   */
  static final Pattern MESSAGE_REF_ID_PATTERN =
      Pattern.compile("^(\\d{4})(\\d{4})(\\d{14})(\\d{2})$");

  /**
   * STRICT resolving needs the proleptic year letter "u" rather than "y", which would need an era.
   * Under it, "20240230093000" fails to parse because February 30 is rejected rather than adjusted
   * to the last valid day.
   */
  private static final DateTimeFormatter FILE_TIMESTAMP =
      DateTimeFormatter.ofPattern("uuuuMMddHHmmss", Locale.ROOT).withResolverStyle(ResolverStyle.STRICT);

  /** Doc ref. ids seen in the document under validation, used to detect duplicates. */
  private Set<String> seenDocRefIds;

  /**
   * Whether TIN and IN checks are run for the current document. Set by {@link
   * #isValid(MOAEOI, boolean, boolean, List)}.
   */
  private boolean checkTinInRun;
  /** Whether a missing Document Reference ID is reported for the current run. */
  private boolean checkDocRefIdsInRun;

  /**
   * Pre-1.4 handling applies when the document or its version is null. BigDecimal.compareTo
   * ignores scale, so a version of 1.40 counts the same as 1.4.
   */
  private boolean isVersion14(MOAEOI crsDoc) {
    return Objects.nonNull(crsDoc)
        && Objects.nonNull(crsDoc.getVersion())
        && crsDoc.getVersion().compareTo(MacaoUtils.MO_VERSION_1_4) >= 0;
  }

  @Override
  public int getMaxFileSizeInMB() {
    // Fixed 100 MB, independent of any date; fileSizeLimit asks the dated overload instead.
    return 100;
  }

  /** The current date; overridable for tests of the date-dependent checks. */
  protected LocalDate today() {
    // Feeds the return-year window, the future-creation-date check and the birth-year range. The
    // static checkExportedFile and fileSizeLimit cannot use it and call LocalDate.now() directly.
    return LocalDate.now();
  }

  /**
   * File-name checks on an exported file: the Message Reference ID must be the file name without
   * its {@code .xml} extension (DSF status message 50107), the first four digits of the file name
   * must be the Return Year (DSF status messages 50122/50123), and the file must respect the size
   * limit.
   *
   * @param payload the exported document, may be {@code null}
   * @param file the exported file, may be {@code null}
   * @return findings, empty when the file passes these checks
   */
  public static List<String> checkExportedFile(MOAEOI payload, File file) {
    List<String> findings = new ArrayList<>();
    // Without a file there is nothing to compare against, so no checks run, even when a payload is
    // given.
    if (Objects.isNull(file)) {
      return findings;
    }
    String name = file.getName();
    // The extension test ignores case, so "X.XML" counts as xml; the last four characters are cut
    // only then. Otherwise base is the whole name.
    boolean xml = name.toLowerCase(Locale.ROOT).endsWith(".xml");
    String base = xml ? name.substring(0, name.length() - 4) : name;

    MessageSpecType spec = Objects.nonNull(payload) ? payload.getMessageSpec() : null;
    String msgRefId = Objects.nonNull(spec) ? spec.getMessageRefId() : null;
    // A blank Message Reference ID skips the name comparison. The comparison needs both the
    // extension and an exact, case-sensitive match of the base. For example, ID
    // "202312342024011509300000" accepts "202312342024011509300000.XML" but rejects
    // "202312342024011509300000.txt".
    if (Objects.nonNull(msgRefId) && !msgRefId.trim().isEmpty()) {
      boolean baseOk = xml && base.equals(msgRefId);
      if (!baseOk) {
        findings.add(
            "The file name must be the Message Reference ID followed by .xml,"
                + " expected "
                + msgRefId
                + ".xml, found "
                + name
                + " (DSF status message 50107). Rename the file before uploading it.");
      }
    }

    BigInteger returnYear = Objects.nonNull(spec) ? spec.getReturnYear() : null;
    // Runs independently of the ID check above and uses base even when the extension is missing. A
    // return year of 2023 requires the base to start with the text "2023".
    if (Objects.nonNull(returnYear) && !base.startsWith(returnYear.toString())) {
      findings.add(
          "The first four digits of the file name must be the Return Year "
              + returnYear
              + ", found "
              + name
              + " (DSF status messages 50122/50123).");
    }

    // The size limit is chosen for today's date, and check yields at most one message, which is
    // appended when present.
    fileSizeLimit(LocalDate.now()).check(file).ifPresent(findings::add);
    return findings;
  }

  /**
   * The renderable form of the Macao file-size limit ({@link FileSizeLimit}).
   *
   * @param submissionDate the date the file is submitted — selects the limit set in force on it
   */
  public static FileSizeLimit fileSizeLimit(LocalDate submissionDate) {
    // A plain instance suffices because only the size and name getters are called, none of which
    // use injected fields or run state.
    MacaoValidator v = new MacaoValidator();
    return FileSizeLimit.of(
        v.getMaxFileSizeInMB(submissionDate), v.getMaxCompressedFileSizeInMB(), v.getName());
  }

  @Override
  public String getName() {
    return "Macao";
  }

  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.MO;
  }

  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.USD;
  }

  @Override
  public DocRefIdRules getDocRefIDRule() {
    // All DocRefIds use the UUID rule, and the account-holder and reporting-FI rules below
    // delegate here, so changing this one value changes all three.
    return DocRefIdRules.UUID;
  }

  @Override
  public DocRefIdRules getAccountHolderDocRefIDRule() {
    return getDocRefIDRule();
  }

  @Override
  public DocRefIdRules getReportingFIDocRefIDRule() {
    return getDocRefIDRule();
  }

  @Override
  public MessageRefIdRules getMsgRefIDRule() {
    // Message Reference IDs follow the CRS_MO rule of the shared rule set;
    // validateMessageRefIdStructure adds this class's own structure checks on top.
    return MessageRefIdRules.CRS_MO;
  }

  @Override
  public FileNamingRules fileNameRule() {
    return FileNamingRules.Macao;
  }

  @Override
  public TinRules tinRule() {
    // Used by validateMessageSpec to check the AEOI ID format; the error text there names the
    // expected four-digit form.
    return TinRules.MO_AEOI_ID;
  }

  public void validateMessageSpec(MessageSpecType mSpec, List<String> errors) {
    // A missing header yields a single error and no other header checks.
    if (Objects.nonNull(mSpec)) {
      String aeoiID = mSpec.getAeoiId();

      if (isNullOrEmpty(aeoiID)) {
        errors.add("AEOI ID of reporting FI needs to be set");
      } else if (!tinRule().isValid(aeoiID)) {
        errors.add("AEOI ID has a wrong format. Expected format: [0-9]{4}");
      }
      String fiName = mSpec.getFIName();
      if (isNullOrEmpty(fiName)) {
        errors.add("Name of the FI as registered in the AEOI Portal needs to be set");
      } else if (fiName.length() > MAX_FI_NAME_LENGTH) {
        errors.add("FI Name exceeds length of " + MAX_FI_NAME_LENGTH + " characters: " + fiName.length());
      }
      String attNote = mSpec.getAttentionNote();
      // Optional fields are checked for length only when present, the Attention Note against 150
      // and the Contact against 120.
      if (!isNullOrEmpty(attNote) && attNote.length() > MAX_FREE_ADDRESS_LINE_LENGTH) {
        errors.add("Attention Note exceeds length of " + MAX_FREE_ADDRESS_LINE_LENGTH + " characters: " + attNote.length());
      }
      String cont = mSpec.getContact();
      if (!isNullOrEmpty(cont) && cont.length() > MAX_FI_NAME_LENGTH) {
        errors.add("Contact exceeds length of " + MAX_FI_NAME_LENGTH + " characters: " + cont.length());
      }

      String msgRefI = mSpec.getMessageRefId();
      // An over-long ID is reported here and then skipped by the structure check further down,
      // which would only repeat the failure.
      if (isNullOrEmpty(msgRefI)) {
        errors.add("Message Reference ID needs to be set");
      } else if (msgRefI.length() > MAX_REFERENCE_ID_LENGTH) {
        errors.add("Message Reference exceeds length of " + MAX_REFERENCE_ID_LENGTH + " characters: " + msgRefI.length());
      }

      if (Objects.isNull(mSpec.getMessageTypeIndic())) {
        errors.add("Message Type Indicator needs to be set");
      }

      BigInteger returnYear = mSpec.getReturnYear();
      if (Objects.isNull(returnYear)) {
        errors.add("Return Year is missing");
      } else {
        // The accepted window runs from FIRST_RETURN_YEAR up to, but not including, the current
        // year. With a current year Y, Y-1 passes and Y itself fails, as does 2016.
        int currentYear = today().getYear();
        if (returnYear.compareTo(BigInteger.valueOf(FIRST_RETURN_YEAR)) < 0
            || returnYear.compareTo(BigInteger.valueOf(currentYear)) >= 0) {
          errors.add(
              "Return Year "
                  + returnYear
                  + " is not accepted: it must be "
                  + FIRST_RETURN_YEAR
                  + " or later and before the current year "
                  + currentYear
                  + " (DSF XML Schema User Guide v1.4, Appendix B 2).");
        }
      }
      // The structure check still runs when the return year is null or the AEOI ID is malformed;
      // it skips or fails those comparisons on its own.
      if (!isNullOrEmpty(msgRefI) && msgRefI.length() <= MAX_REFERENCE_ID_LENGTH) {
        validateMessageRefIdStructure(msgRefI, aeoiID, returnYear, errors);
      }
    } else {
      errors.add("Message Header (MessageSpec_Type) element is missing.");
    }
  }

  /**
   * Checks the structure of the Message Reference ID (equal to the file name without {@code .xml},
   * User Guide v1.4, Part C 3): return year, AEOI ID, creation date and time, 2-digit serial number,
   * and cross-checks it against the return year and AEOI ID of the MessageSpec.
   */
  void validateMessageRefIdStructure(
      String msgRefId, String aeoiId, BigInteger returnYear, List<String> errors) {
    // The pattern demands exactly 24 digits. Anything else, such as a 25-digit ID or one
    // containing a dash, gives one error, and the group checks are skipped because the groups are
    // unavailable.
    Matcher m = MESSAGE_REF_ID_PATTERN.matcher(msgRefId);
    if (!m.matches()) {
      errors.add(
          "Message Reference ID "
              + msgRefId
              + " must be the file name without .xml: return year (4 digits),"
              + " AEOI ID (4 digits), creation date and time YYYYMMDDHHMMSS and"
              + " a 2-digit serial number (DSF XML Schema User Guide v1.4, Part C 3 and D 1.6;"
              + " status messages 50101/50107).");
      return;
    }
    // BigInteger.toString has no leading zeros, so a return year of 2023 must match group "2023"
    // exactly. A null return year has already been reported by the caller and is skipped here.
    if (Objects.nonNull(returnYear) && !m.group(1).equals(returnYear.toString())) {
      errors.add(
          "The first four digits of the Message Reference ID (file name) "
              + msgRefId
              + " must be the Return Year "
              + returnYear
              + " (DSF status messages 50122/50123).");
    }
    // Skipped for an empty AEOI ID. A malformed ID such as "123" can never equal the four-digit
    // group, so it also produces this mismatch error.
    if (!isNullOrEmpty(aeoiId) && !m.group(2).equals(aeoiId)) {
      errors.add(
          "Digits 5 to 8 of the Message Reference ID (file name) "
              + msgRefId
              + " must be the AEOI ID "
              + aeoiId
              + " (DSF XML Schema User Guide v1.4, Part C 3(b)).");
    }
    try {
      // A parse failure, such as month 13 or February 30, lands in the catch below instead of the
      // future-date check.
      LocalDateTime created =
          LocalDateTime.parse(m.group(3), FILE_TIMESTAMP);
      // Only the date part is compared, so a creation time later today is still accepted, and
      // tomorrow is not.
      if (created.toLocalDate().isAfter(today())) {
        errors.add(
            "The creation date in the Message Reference ID (file name) "
                + msgRefId
                + " lies in the future (DSF status message 50101).");
      }
    } catch (DateTimeParseException e) {
      errors.add(
          "The creation date and time YYYYMMDDHHMMSS in the Message Reference ID"
              + " (file name) "
              + msgRefId
              + " is not a valid date (DSF status message 50101).");
    }
    // This note is added to the same list as the errors; its text starts with "Note:" to set it
    // apart. For example, serial "01" produces it, while "00" does not.
    if (!"00".equals(m.group(4))) {
      // reported as a note: a serial number other than 00 is only accepted before the deadline
      errors.add(
          "Note: the last two digits of the Message Reference ID (file name) "
              + msgRefId
              + " are "
              + m.group(4)
              + "; a standalone file uses 00, and after the deadline only 00 is accepted"
              + " (DSF XML Schema User Guide v1.4, Part C 3(e); status message 55006).");
    }
  }

  public void validateCrsBody(
      CrsBodyType crsBody, CrsMessageTypeIndicEnumType msgType, boolean isV14, List<String> errors) {
    // A null body yields one error and a log entry; nothing below it is visited.
    if (Objects.nonNull(crsBody)) {
      CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
      validateReportingGroup(repGrp, msgType, isV14, errors);
    } else {
      errors.add("No CRS Body element found: At least one account report needs to be added.");
      logger.error("Given CRS Body element is null.");
    }
  }

  public void validateReportingGroup(
      CrsBodyType.ReportingGroup repGrp,
      CrsMessageTypeIndicEnumType msgType,
      boolean isV14,
      List<String> errors) {
    // A missing reporting group means no account reports can be checked, so a single error stands
    // in for them.
    if (Objects.nonNull(repGrp)) {
      List<CorrectableAccountReportType> accReprtList = repGrp.getAccountReport();
      validateAccountReportList(accReprtList, msgType, isV14, errors);
    } else {
      errors.add("No Reporting Group element found: At least one account report needs to be added.");
      logger.error("Given CRS Body element is null.");
    }
  }

  public void validateAccountReportList(
      List<CorrectableAccountReportType> acctRepList,
      CrsMessageTypeIndicEnumType msgType,
      boolean isV14,
      List<String> errors) {
    // A null and an empty list are treated alike. Otherwise each report is checked in list order,
    // and all of them append to the shared list.
    if (Objects.nonNull(acctRepList) && !acctRepList.isEmpty()) {
      for (CorrectableAccountReportType acctRep : acctRepList) {
        validateAccountReport(acctRep, msgType, isV14, errors);
      }
    } else {
      errors.add("No account report found: At least one account needs to be reported.");
      logger.error("Given CRS Body element is null.");
    }
  }

  public void validateAccountReport(
      CorrectableAccountReportType acctRep,
      CrsMessageTypeIndicEnumType msgType,
      boolean isV14,
      List<String> errors) {
    // The location is built before the null check; accountLocation returns null for a null report,
    // and the report is then skipped without an error.
    FindingLocation account = accountLocation(acctRep);
    if (Objects.nonNull(acctRep)) {
      // Opens a recorder scope for this account. Try-with-resources closes it when the block ends,
      // even if a check throws.
      try (FindingRecorder.Scope accountFinding = findings.enter(account)) {
      // Placeholder used in every message of this report when no usable number exists.
      String accountNumber = "Account Number N/A";
      FIAccountNumberType acctNum = acctRep.getAccountNumber();
      // The balance and number-format checks need a non-empty number, which is also the text later
      // messages use to name the account. A report without a number gets only the missing-number
      // error, and its balance is not checked at all.
      if (!Objects.isNull(acctNum)
          && !Objects.isNull(acctNum.getValue())
          && !acctNum.getValue().isEmpty()) {
        validateAccountBalance(
            acctRep.getAccountBalance(), isTrue(acctNum.isClosedAccount()), acctNum.getValue(), errors);
        validateAccountNumber(acctNum, errors);
        accountNumber = acctNum.getValue();
      } else {
        errors.add(
            "Account without number found. If exceptionally there is no account"
                + " numbering system, FIs need to provide a unique identifier"
                + " to identify each account as this is a Validation element");
      }

      // Version 1.4 requires DD Procedure and Account Type. A joint account needs a holder count
      // from 1 to 200, so 0 and 201 both fail, and a missing count is reported as dropped on
      // export.
      if (isV14) {
        if (Objects.isNull(acctRep.getDDProcedure())) {
          errors.add(
              "DD Procedure is mandatory as of schema version 1.4. Account: " + accountNumber);
        }
        if (Objects.isNull(acctRep.getAccountType())) {
          errors.add(
              "Account Type is mandatory as of schema version 1.4. Account: " + accountNumber);
        }
        if (Objects.nonNull(acctRep.getJointAccount())) {
          Integer holders = acctRep.getJointAccount().getNumber();
          if (Objects.isNull(holders)) {
            errors.add(
                "Joint Account without number of joint account holders will be"
                    + " dropped on export. Account: "
                    + accountNumber);
          } else if (holders < 1 || holders > 200) {
            errors.add(
                "Number of joint account holders must be between 1 and 200,"
                    + " found "
                    + holders
                    + ". Account: "
                    + accountNumber);
          }
        }
      } else if (Objects.nonNull(acctRep.getDDProcedure())
          || Objects.nonNull(acctRep.getAccountType())
          || Objects.nonNull(acctRep.getJointAccount())) {
        errors.add(
            "DD Procedure, Account Type and Joint Account do not exist before"
                + " schema version 1.4 and will be dropped on export. Account: "
                + accountNumber);
      }
      // The account number serves as the element ID in doc-spec messages.
      validateDocSpec(acctRep.getDocSpec(), errors, msgType, accountNumber);
      // Index -1 marks the single account holder, which has no position in a list. The
      // undocumented flag is true only when the number element exists and reports itself
      // undocumented.
      try (FindingRecorder.Scope holderFinding = findings.enter(
          accountPartLocationOf(account, FindingKind.ACCOUNT_HOLDER, -1))) {
      validateAccountHolder(
          acctRep.getAccountHolder(),
          accountNumber,
          Objects.nonNull(acctNum) && isTrue(acctNum.isUndocumentedAccount()),
          isV14,
          errors);
      }

      List<ControllingPersonType> ctrPrsList = acctRep.getControllingPerson();
      // CRS101 holders need at least one controlling person. Any other holder with controlling
      // persons gets an error. An individual without an organisation gets the 60016 wording;
      // everything else gets the CRS102/3 wording, including an organisation whose holder type is
      // null.
      if (Objects.nonNull(acctRep.getAccountHolder())
          && CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())) {
        if (Objects.isNull(ctrPrsList) || ctrPrsList.isEmpty()) {
          errors.add("For CRS101 a controlling person must be provided. " + " Account: " + accountNumber);
        }
      } else if (Objects.nonNull(acctRep.getAccountHolder())
          && !CrsAcctHolderTypeEnumType.CRS_101.equals(
              acctRep.getAccountHolder().getAcctHolderType())
          && Objects.nonNull(ctrPrsList)
          && !ctrPrsList.isEmpty()) {
        if (Objects.isNull(acctRep.getAccountHolder().getOrganisation())
            && Objects.nonNull(acctRep.getAccountHolder().getIndividual())) {
          errors.add(
              "For an individual account holder no controlling person must be"
                  + " provided (OECD error 60016). "
                  + " Account: "
                  + accountNumber);
        } else {
          errors.add(
              "For CRS102/3 no controlling person must be provided. "
                  + " Account: "
                  + accountNumber);
        }
      }
      // Each controlling person is checked inside its own scope. Its position comes from
      // indexOfIdentity on the list.
      if (Objects.nonNull(ctrPrsList)) {
        for (ControllingPersonType controllingPersonType : ctrPrsList) {
          try (FindingRecorder.Scope cpFinding = findings.enter(
              accountPartLocationOf(
                  account,
                  FindingKind.CONTROLLING_PERSON,
                  indexOfIdentity(ctrPrsList, controllingPersonType)))) {
            validateCtrlPerson(controllingPersonType, accountNumber, isV14, errors);
          }
        }
      }
      List<PaymentType> payList = acctRep.getPayment();
      // Null entries are skipped without an error, and each payment is checked inside a scope
      // holding its position.
      for (PaymentType paymentType : payList) {
        if (Objects.nonNull(paymentType)) {
          try (FindingRecorder.Scope paymentFinding = findings.enter(
              accountPartLocationOf(
                  account, FindingKind.PAYMENT, indexOfIdentity(payList, paymentType)))) {
            if (Objects.isNull(paymentType.getType())) {
              errors.add("Payment type must not be blank. Account: " + accountNumber);
            }
            // A missing amount, a missing value and a negative value share one message. Zero
            // passes, because compareTo returns 0 for it and not -1.
            if (Objects.isNull(paymentType.getPaymentAmnt())
                || Objects.isNull(paymentType.getPaymentAmnt().getValue())
                || paymentType.getPaymentAmnt().getValue().compareTo(BigDecimal.ZERO) == -1) {
              errors.add(
                  "Payment amount must not be blank or negative. Where the payment"
                      + " involved is negative, the payment amount should be reported"
                      + " as zero. Account: "
                      + accountNumber);
            }
            // The currency is only looked at when the amount element exists; a missing amount has
            // already been reported above.
            if (Objects.nonNull(paymentType.getPaymentAmnt())
                && Objects.isNull(paymentType.getPaymentAmnt().getCurrCode())) {
              errors.add("Payment must have a currency set. Account: " + accountNumber);
            }
          }
        }
      }
      }
    }
  }

  /**
   * @param docSpec the doc spec to validate
   * @param errors to add found errors to
   * @param msgType the message type to validate
   * @param elementID identifier of the element, used in error messages
   */
  public void validateDocSpec(
      DocSpecType docSpec,
      List<String> errors,
      CrsMessageTypeIndicEnumType msgType,
      String elementID) {
    // A missing doc spec returns without any message, even when DocRefId checking is on for the
    // run.
    if (Objects.isNull(docSpec)) {
      return;
    }

    OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();

    // A null message type disables both type checks. A null doc type fails every equality test, so
    // under CRS701 or CRS702 it is reported. Example: CRS701 with OECD2 fails, and CRS701 with
    // OECD11 passes.
    if (CrsMessageTypeIndicEnumType.CRS_701.equals(msgType)
        && !OECDDocTypeIndicEnumType.OECD_1.equals(docType)
        && !OECDDocTypeIndicEnumType.OECD_11.equals(docType)) {
      errors.add("Message Type CRS701 must contain documents of Type OECD1 or OECD 11");
    }
    if (CrsMessageTypeIndicEnumType.CRS_702.equals(msgType)
        && !OECDDocTypeIndicEnumType.OECD_2.equals(docType)
        && !OECDDocTypeIndicEnumType.OECD_3.equals(docType)
        && !OECDDocTypeIndicEnumType.OECD_12.equals(docType)
        && !OECDDocTypeIndicEnumType.OECD_13.equals(docType)) {
      errors.add("Message Type CRS702 must contain documents of Type OECD2/12 or OECD3/13");
    }

    // The flag is only set during isValid, so direct calls never report a missing DocRefId.
    if (checkDocRefIdsInRun && isNullOrEmpty(docSpec.getDocRefId())) {
      errors.add("Missing Document Reference ID for element: " + elementID);
    }

    // Length limits apply to all three references whatever the doc type; empty values are skipped
    // inside checkReferenceIdLength.
    checkReferenceIdLength("Document Reference ID", docSpec.getDocRefId(), elementID, errors);
    checkReferenceIdLength(
        "Corresponding Document Reference ID",
        docSpec.getCorrDocRefId(),
        elementID,
        errors);
    checkReferenceIdLength(
        "Corresponding Message Reference ID",
        docSpec.getCorrMessageRefId(),
        elementID,
        errors);

    // Set.add returns false for an ID already recorded in this run, which marks a duplicate. The
    // match is exact and case-sensitive, so "abc" and "ABC" both pass here and are grouped later
    // by validateStatusMessageRules. Outside isValid the set is null and this check is skipped.
    if (Objects.nonNull(seenDocRefIds)
        && !isNullOrEmpty(docSpec.getDocRefId())
        && !seenDocRefIds.add(docSpec.getDocRefId())) {
      errors.add(
          "Document Reference ID is used more than once in this message: "
              + docSpec.getDocRefId()
              + " (element: "
              + elementID
              + ")");
    }
    // The CorrDocRefId goes to the base-class collector; isValid later calls checkCorrDocRefIds
    // with the IDs seen here.
    collectCorrDocRefId(docSpec.getCorrDocRefId(), elementID);

    // new data (OECD1/11) must not carry correction references, corrections and deletions
    // (OECD2/3/12/13) need all three
    if ((OECDDocTypeIndicEnumType.OECD_1.equals(docType)
            || OECDDocTypeIndicEnumType.OECD_11.equals(docType))
        && (!isNullOrEmpty(docSpec.getCorrAccountNumber())
            || !isNullOrEmpty(docSpec.getCorrDocRefId())
            || !isNullOrEmpty(docSpec.getCorrMessageRefId()))) {
      errors.add(
          "For OECD1 and OECD11, the CorrMessageRefId, CorrDocRefId and"
              + " CorrAccountNumber must be omitted for element: "
              + elementID);
    }
    // Example: OECD3 with CorrDocRefId and CorrMessageRefId but no CorrAccountNumber is rejected.
    // One message covers any number of missing references.
    if ((OECDDocTypeIndicEnumType.OECD_2.equals(docType)
            || OECDDocTypeIndicEnumType.OECD_3.equals(docType)
            || OECDDocTypeIndicEnumType.OECD_12.equals(docType)
            || OECDDocTypeIndicEnumType.OECD_13.equals(docType))
        && (isNullOrEmpty(docSpec.getCorrAccountNumber())
            || isNullOrEmpty(docSpec.getCorrDocRefId())
            || isNullOrEmpty(docSpec.getCorrMessageRefId()))) {
      errors.add(
          "For OECD2/3 and OECD12/3, the CorrMessageRefId, CorrDocRefId and"
              + " CorrAccountNumber must be specified for element: "
              + elementID);
    }
  }

  private void checkReferenceIdLength(
      String label, String value, String elementID, List<String> errors) {
    // Null and empty values are skipped, so absence is reported elsewhere and never as a length
    // error.
    if (!isNullOrEmpty(value) && value.length() > MAX_REFERENCE_ID_LENGTH) {
      errors.add(
          label
              + " exceeds length of "
              + MAX_REFERENCE_ID_LENGTH
              + " characters: "
              + value.length()
              + " (element: "
              + elementID
              + ")");
    }
  }

  /**
   * DSF status message 60014: a natural person's birth date year must lie between 1900 and the
   * current year.
   */
  private void checkBirthDate(
      PersonPartyType person, String name, List<String> errors) {
    // Persons without birth info, without a birth date, or with a date lacking a year are not
    // checked.
    if (Objects.isNull(person.getBirthInfo())) {
      return;
    }
    XMLGregorianCalendar birthDate = person.getBirthInfo().getBirthDate();
    if (Objects.isNull(birthDate) || birthDate.getYear() == DatatypeConstants.FIELD_UNDEFINED) {
      return;
    }
    int year = birthDate.getYear();
    int currentYear = today().getYear();
    // Both bounds are inclusive and compare only the year. 1900 and the current year pass, 1899
    // fails, and a later day in the current year is still accepted.
    if (year < FIRST_BIRTH_YEAR || year > currentYear) {
      errors.add(
          "Birth date "
              + birthDate.toXMLFormat()
              + " of "
              + name
              + " must lie between "
              + FIRST_BIRTH_YEAR
              + " and the current year "
              + currentYear
              + " (DSF status message 60014).");
    }
  }

  public void validateAccountBalance(
      MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {
    // A missing balance element stops the value and currency checks, because the error already
    // covers it.
    if (Objects.isNull(balance)) {
      errors.add("No account balance for account: " + acctNum);
    } else {
      // The branches are exclusive and run in order, so a closed account with -5 gets only the
      // closed-account error and not the negative-balance one. A closed account with exactly zero
      // passes both.
      if (Objects.isNull(balance.getValue())) {
        errors.add("Missing Account balance for account no: " + acctNum);
      } else if (isClosed && balance.getValue().compareTo(BigDecimal.ZERO) != 0) {
        errors.add("Account closed, but balance <> 0 for: " + acctNum);
      } else if (balance.getValue().compareTo(BigDecimal.ZERO) == -1) {
        errors.add(
            "An account with a balance or value that is negative must be reported"
                + " as having an account balance or value equal to zero. For: "
                + acctNum);
      }
      // The currency is checked even when the value is missing, so one balance can produce two
      // errors.
      if (Objects.isNull(balance.getCurrCode())) {
        errors.add("Missing Currency Code for account no: " + acctNum);
      }
    }
  }

  public void validateAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
    if (Objects.nonNull(accNumber)) {
      // IBAN rules apply only to type OECD601 and the ISIN check digit only to OECD603; every
      // other number type passes unchecked.
      if (AcctNumberTypeEnumType.OECD_601.equals(accNumber.getAcctNumberType())) {
        if (!IBANValidator.getInstance().isValid(accNumber.getValue())) {
          errors.add(accNumber.getValue() + " is not a valid IBAN");
        }
      }
      if (AcctNumberTypeEnumType.OECD_603.equals(accNumber.getAcctNumberType())) {
        if (!ISINCheckDigit.ISIN_CHECK_DIGIT.isValid(accNumber.getValue())) {
          errors.add(accNumber.getValue() + " is not a valid ISIN");
        }
      }
    }
  }

  public void validateAccountHolder(
      AccountHolderType acctHolder,
      String elementID,
      boolean isUndocumented,
      boolean isV14,
      List<String> errors) {
    // A holder counts as present only if it has an individual or an organisation. A null holder
    // and an empty holder both get the single missing-holder error.
    if (!Objects.isNull(acctHolder)
        && (!Objects.isNull(acctHolder.getIndividual())
            || !Objects.isNull(acctHolder.getOrganisation()))) {
      // elements that are mandatory or not allowed depending on the schema version
      if (isV14) {
        if (Objects.isNull(acctHolder.getSelfCert())) {
          errors.add("Self-Certification is mandatory as of schema version 1.4. Account: " + elementID);
        }
      } else if (Objects.nonNull(acctHolder.getSelfCert())
          || !acctHolder.getEquityInterestType().isEmpty()) {
        errors.add(
            "Self-Certification and Equity Interest Type do not exist before"
                + " schema version 1.4 and will be dropped on export. Account: "
                + elementID);
      }
      // An individual takes precedence; when both are set, the organisation and the holder type
      // are not checked.
      if (Objects.nonNull(acctHolder.getIndividual())) {
        validateIndividual(acctHolder.getIndividual(), isUndocumented, errors);
      } else {
        if (Objects.isNull(acctHolder.getAcctHolderType())) {
          errors.add(
              "No account holder type specified for: "
                  + hkUtils.getOrganisationName(acctHolder.getOrganisation()));
        }
        validateOrganisation(acctHolder.getOrganisation(), isUndocumented, errors);
      }
    } else {
      errors.add("Report without Account Holder found. Account-Number: " + elementID);
    }
  }

  public void validateIndividual(
      PersonPartyType person, boolean isUndocumented, List<String> errors) {
    // A null person is silently accepted; the caller decides whether one was required.
    if (Objects.isNull(person)) {
      return;
    }
    List<NamePersonType> nameList = person.getName();
    if (Objects.isNull(nameList) || nameList.isEmpty()) {
      errors.add("Individual without name found");
    }
    for (NamePersonType namePersonType : nameList) {
      validatePersonName(namePersonType, errors);
    }
    String name = hkUtils.getIndividualName(person);

    List<AddressType> addressList = person.getAddress();
    if (Objects.isNull(addressList) || addressList.isEmpty()) {
      errors.add("Individual without address: " + name);
    }
    for (AddressType addressType : addressList) {
      validateAddress(addressType, name, isUndocumented, errors);
    }

    List<CountryCodeType> resCountryList = person.getResCountryCode();
    if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
      errors.add("Missing Residence Country code for individual: " + name);
    }
    // Only the first residence country is compared with MO. An undocumented individual with [US,
    // MO] is reported, and an empty list yields both this error and the missing-country error.
    if (isUndocumented
        && (isNullOrEmpty(resCountryList) || !CountryCodeType.MO.equals(resCountryList.get(0)))) {
      errors.add(
          "For undocumented accounts, the code MO should be used for the"
              + " residence country code. Individual: "
              + name);
    }

    // Birth-year range and TINs run last. TINs are only checked when TIN checking is on for the
    // run.
    checkBirthDate(person, name, errors);
    checkPersonTins(person.getTIN(), errors);
  }

  private void checkPersonTins(List<TINType> tinList, List<String> errors) {
    // Off outside isValid and when the run was started without TIN checks.
    if (!checkTinInRun || Objects.isNull(tinList)) {
      return;
    }
    for (TINType tinType : tinList) {
      // TINs without an issuing country are skipped, because validateTIN needs the country code
      // text.
      if (Objects.nonNull(tinType) && Objects.nonNull(tinType.getIssuedBy())) {
        validateTIN(tinType.getValue(), tinType.getIssuedBy().value(), errors);
      }
    }
  }

  public void validateCtrlPerson(
      ControllingPersonType cp, String elementID, boolean isV14, List<String> errors) {
    // A null controlling person is skipped without an error.
    if (Objects.isNull(cp)) {
      return;
    }
    // A null type list and an empty one give the same error.
    if (Objects.isNull(cp.getCtrlgPersonType()) || cp.getCtrlgPersonType().isEmpty()) {
      errors.add("Controlling person without type. Account: " + elementID);
    }
    // Mirrors the account-holder SelfCert rule. For 1.4 it is mandatory; before 1.4 it is dropped
    // on export.
    if (isV14) {
      if (Objects.isNull(cp.getSelfCert())) {
        errors.add(
            "Self-Certification of the controlling person is mandatory as of"
                + " schema version 1.4. Account: "
                + elementID);
      }
    } else {
      if (Objects.nonNull(cp.getSelfCert())) {
        errors.add(
            "Self-Certification of the controlling person does not exist before"
                + " schema version 1.4 and will be dropped on export. Account: "
                + elementID);
      }
      // Before 1.4 only one type fits the schema. With two types the message reports 2 and says
      // only the first is exported.
      if (cp.getCtrlgPersonType().size() > 1) {
        errors.add(
            "Schema version 1.3 and earlier allow only one controlling person"
                + " type, found "
                + cp.getCtrlgPersonType().size()
                + ". Only the first one will be exported. Account: "
                + elementID);
      }
    }
    // Only an individual controlling person is validated here; validateCPIndividual returns at
    // once when there is none.
    validateCPIndividual(cp.getIndividual(), errors);
  }

  /**
   * Follows validateIndividual, but addresses are always checked with the undocumented flag off,
   * and there is no MO residence rule for controlling persons.
   */
  public void validateCPIndividual(PersonPartyType person, List<String> errors) {
    if (Objects.isNull(person)) {
      return;
    }
    List<NamePersonType> nameList = person.getName();
    if (Objects.isNull(nameList) || nameList.isEmpty()) {
      errors.add("Controlling Persion without name found");
    }

    for (NamePersonType namePersonType : nameList) {
      validatePersonName(namePersonType, errors);
    }
    String name = hkUtils.getIndividualName(person);

    List<AddressType> addressList = person.getAddress();
    if (Objects.isNull(addressList) || addressList.isEmpty()) {
      errors.add("Controlling person without address: " + name);
    }
    for (AddressType addressType : addressList) {
      validateAddress(addressType, name, false, errors);
    }

    List<CountryCodeType> resCountryList = person.getResCountryCode();
    if (Objects.isNull(resCountryList) || resCountryList.isEmpty()) {
      errors.add("Missing Residence Country code for controlling person: " + name);
    }

    checkBirthDate(person, name, errors);
    checkPersonTins(person.getTIN(), errors);
  }

  public void validateOrganisation(
      OrganisationPartyType orga, boolean isUndocumented, List<String> errors) {
    if (Objects.isNull(orga)) {
      return;
    }
    // Every name entry is checked, so a list with one blank name adds an error for that entry.
    List<NameOrganisationType> nameList = orga.getName();
    if (Objects.isNull(nameList) || nameList.isEmpty()) {
      errors.add("Organization without name found");
    }
    for (NameOrganisationType nameOrganisationType : nameList) {
      validateOrgaName(nameOrganisationType, errors);
    }
    String name = hkUtils.getOrganisationName(orga);

    List<AddressType> addressList = orga.getAddress();
    if (Objects.isNull(addressList) || addressList.isEmpty()) {
      errors.add("Organization without address: " + name);
    }
    for (AddressType addressType : addressList) {
      validateAddress(addressType, name, isUndocumented, errors);
    }

    List<OrganisationINType> inList = orga.getIN();
    // An IN without a value is always reported. A filled IN is validated as a TIN only when the
    // run checks TINs, it has an issuing country, and checkOrganisationIn accepts its type and
    // country.
    if (Objects.nonNull(inList)) {
        for (OrganisationINType organisationINType : inList) {
          if (Objects.nonNull(organisationINType)) {
            if (isNullOrEmpty(organisationINType.getValue())) {
              errors.add("Organisation IN must contain a value: " + name);
            } else if (checkTinInRun
                && Objects.nonNull(organisationINType.getIssuedBy())
                && checkOrganisationIn(organisationINType.getINType(), organisationINType.getIssuedBy().value())) {
              validateTIN(organisationINType.getValue(), organisationINType.getIssuedBy().value(), errors);
            }
          }
        }
      }

    // Residence countries of organisations are checked by the shared ValidatorUtils rule, which
    // receives the display name for its messages.
    ValidatorUtils.checkOrganisationResCountryCode(orga.getResCountryCode(), name, errors);
  }

  public void validatePersonName(NamePersonType name, List<String> errors) {
    // Null entries are skipped; first and last name are reported separately, so a nameless entry
    // gives two errors.
    if (!Objects.isNull(name)) {
      if (isNullOrEmpty(name.getFirstName())) {
        errors.add("Person with missing first name found.");
      }
      if (isNullOrEmpty(name.getLastName())) {
        errors.add("Person with missing last name found.");
      }
    }
  }

  public void validateOrgaName(NameOrganisationType orgaName, List<String> errors) {
    // A null entry is skipped; only a present entry with an empty value is reported.
    if (!Objects.isNull(orgaName) && isNullOrEmpty(orgaName.getValue())) {
      errors.add("Organization without a name found.");
    }
  }

  public void validateAddress(
      AddressType address, String elementID, boolean isUndocumented, List<String> errors) {
    // A null address is skipped without an error.
    if (Objects.isNull(address)) {
      return;
    }

    List<JAXBElement<?>> addrContent = address.getContent();
    // The address content is a mixed JAXB list, so parts are recognised by their local element
    // name. Elements with other names are ignored.
    if (!Objects.isNull(addrContent) && !addrContent.isEmpty()) {
      boolean ccFound = false;
      boolean addrFound = false;
      for (JAXBElement<?> jaxbElement : addrContent) {
        if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
          addrFound = true;
          validateFixAddress((AddressFixType) jaxbElement.getValue(), elementID, errors);
        } else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
          // A nil CountryCode does not count as found, and once any real code is seen the flag
          // stays true. For undocumented accounts, a nil code also fails the MO test, because
          // MO.equals(null) is false.
          ccFound |= !jaxbElement.isNil();
          if (isUndocumented
              && !CountryCodeType.MO.equals((CountryCodeType) jaxbElement.getValue())) {
            errors.add(
                "For undocumented accounts, the code MO should be used as"
                    + " address country code. Check: "
                    + elementID);
          }
        } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
          addrFound = true;
          validateFreeAddress((AddressFreeType) jaxbElement.getValue(), elementID, errors);
        }
      }
      // Example: content holding only a CountryCode gives the missing fix-or-free error. Content
      // holding only an AddressFree gives the missing country code error.
      if (!ccFound) {
        errors.add("No Country Code for Address found for: " + elementID);
      }
      if (!addrFound) {
        errors.add("No fix address nor free address found for: " + elementID);
      }
    } else {
      // Empty content gets this one error in place of the two missing-part errors.
      errors.add("Empty address found for: " + elementID);
    }
  }

  /**
   * Validates a free-format address against the line count and line length allowed by the Macao
   * schema.
   *
   * @param freeAddress the free-format address
   * @param elementID the element ID for the error messages
   * @param errors errors to add found errors to
   */
  private void validateFreeAddress(
      AddressFreeType freeAddress, String elementID, List<String> errors) {
    // Null means no free address was supplied, so nothing is checked.
    if (Objects.isNull(freeAddress)) {
      return;
    }
    if (Objects.isNull(freeAddress.getLine()) || freeAddress.getLine().isEmpty()) {
      errors.add(
          "At least one line should be provided if user chooses to enter the data in"
              + " AddressFree. Check: "
              + elementID);
    } else {
      // too many lines: report the total length of the address
      if (freeAddress.getLine().size() > MAX_FREE_ADDRESS_LINES) {
        int total = 0;
        for (String line : freeAddress.getLine()) {
          total += Objects.isNull(line) ? 0 : line.length();
        }
        errors.add(
            "Free address of "
                + elementID
                + " is too long: "
                + total
                + " characters in "
                + freeAddress.getLine().size()
                + " lines, the Macao schema allows at most "
                + MAX_FREE_ADDRESS_LINES
                + " lines of "
                + MAX_FREE_ADDRESS_LINE_LENGTH
                + " characters ("
                + (MAX_FREE_ADDRESS_LINES * MAX_FREE_ADDRESS_LINE_LENGTH)
                + " characters). Shorten the address or use the structured"
                + " address.");
      }
      // Each line is measured independently of the line count. A 151-character line gets its own
      // error, even in an address of five lines or fewer.
      for (String line : freeAddress.getLine()) {
        if (Objects.nonNull(line) && line.length() > MAX_FREE_ADDRESS_LINE_LENGTH) {
          errors.add(
              "A line of the free address of "
                  + elementID
                  + " exceeds "
                  + MAX_FREE_ADDRESS_LINE_LENGTH
                  + " characters: "
                  + line.length());
        }
      }
    }
  }

  public void validateFixAddress(AddressFixType fixAddr, String elementID, List<String> errors) {
    // A fix address is checked only for its city here.
    if (Objects.isNull(fixAddr)) {
      return;
    }
    if (isNullOrEmpty(fixAddr.getCity())) {
      errors.add("Fix address without manadatory city found. Check: " + elementID);
    }
  }

  // Currency codes that exist only as of schema version 1.4.
  private static final Set<String> V14_ONLY_CURRENCIES =
      new HashSet<>(Arrays.asList("BYN", "MRU", "STN", "UYW", "VES"));

  /**
   * Validates that a report does not contain values that do not exist before schema version 1.4:
   * the account number type OECD606, the country code XK and the currency codes of {@link
   * #V14_ONLY_CURRENCIES}.
   *
   * @param crsDoc the report to validate
   * @param errors to add found errors to
   */
  public void validateValuesNotInVersion(MOAEOI crsDoc, List<String> errors) {
    // isValid calls this only for pre-1.4 documents. A document without a body or reporting group
    // returns quietly, because validateCrsBody has already reported that.
    if (Objects.isNull(crsDoc)
        || Objects.isNull(crsDoc.getCrsBody())
        || Objects.isNull(crsDoc.getCrsBody().getReportingGroup())) {
      return;
    }
    // Text of the target version for messages. stripTrailingZeros turns 1.30 into "1.3", and a
    // missing version reads "not set".
    String target =
        Objects.nonNull(crsDoc.getVersion())
            ? crsDoc.getVersion().stripTrailingZeros().toPlainString()
            : "not set";
    for (CorrectableAccountReportType acctRep :
        crsDoc.getCrsBody().getReportingGroup().getAccountReport()) {
      // Null reports are skipped, matching the body walk, which never reaches them either.
      if (Objects.isNull(acctRep)) {
        continue;
      }
      FindingLocation account = accountLocation(acctRep);
      // Uses the same account scope as validateAccountReport, so these messages attach to the same
      // account location.
      try (FindingRecorder.Scope accountFinding = findings.enter(account)) {
      FIAccountNumberType acctNum = acctRep.getAccountNumber();
      String elementID =
          Objects.nonNull(acctNum) && !isNullOrEmpty(acctNum.getValue())
              ? acctNum.getValue()
              : "Account Number N/A";
      if (Objects.nonNull(acctNum)
          && AcctNumberTypeEnumType.OECD_606.equals(acctNum.getAcctNumberType())) {
        errors.add(
            "Account number type OECD606 does not exist before schema version"
                + " 1.4. Target version: "
                + target
                + ". Account: "
                + elementID);
      }
      // Checks the balance currency, then each payment currency inside its own payment scope.
      if (Objects.nonNull(acctRep.getAccountBalance())) {
        checkCurrencyNotInVersion(
            acctRep.getAccountBalance().getCurrCode(), "Account Balance", elementID, target, errors);
      }
      for (PaymentType payment : acctRep.getPayment()) {
        if (!Objects.isNull(payment) && !Objects.isNull(payment.getPaymentAmnt())) {
          try (FindingRecorder.Scope paymentFinding = findings.enter(
              accountPartLocationOf(
                  account, FindingKind.PAYMENT, indexOfIdentity(acctRep.getPayment(), payment)))) {
            checkCurrencyNotInVersion(
                payment.getPaymentAmnt().getCurrCode(), "Payment", elementID, target, errors);
          }
        }
      }
      AccountHolderType acctHolder = acctRep.getAccountHolder();
      // For the holder, the individual's countries and the organisation's residence countries, IN
      // issuers and address countries are all checked against the 1.4-only code.
      if (Objects.nonNull(acctHolder)) {
        try (FindingRecorder.Scope holderFinding = findings.enter(
            accountPartLocationOf(account, FindingKind.ACCOUNT_HOLDER, -1))) {
        checkPersonCountriesNotInVersion(
            acctHolder.getIndividual(), "Account Holder", elementID, target, errors);
        OrganisationPartyType orga = acctHolder.getOrganisation();
        if (Objects.nonNull(orga)) {
          for (CountryCodeType cc : orga.getResCountryCode()) {
            checkCountryNotInVersion(
                cc, "Residence Country Code of the account holder", elementID, target, errors);
          }
          for (OrganisationINType in : orga.getIN()) {
            if (Objects.nonNull(in)) {
              checkCountryNotInVersion(
                  in.getIssuedBy(), "IN issued by of the account holder", elementID, target, errors);
            }
          }
          checkAddressCountriesNotInVersion(
              orga.getAddress(), "the account holder", elementID, target, errors);
        }
        }
      }
      // For controlling persons only the individual's countries are checked, each inside a scope
      // with its list position.
      for (ControllingPersonType cp : acctRep.getControllingPerson()) {
        if (Objects.isNull(cp)) {
          continue;
        }
        try (FindingRecorder.Scope cpFinding = findings.enter(
            accountPartLocationOf(
                account, FindingKind.CONTROLLING_PERSON,
                indexOfIdentity(acctRep.getControllingPerson(), cp)))) {
          checkPersonCountriesNotInVersion(cp.getIndividual(), "Controlling Person", elementID, target, errors);
        }
      }
      }
    }
  }

  private void checkPersonCountriesNotInVersion(
      PersonPartyType person,
      String role,
      String elementID,
      String target,
      List<String> errors) {
    // A missing person has no countries to check.
    if (Objects.isNull(person)) {
      return;
    }
    // Covers residence countries, TIN issuers, the birth country and the address country codes,
    // with the role text naming where each one sits.
    for (CountryCodeType cc : person.getResCountryCode()) {
      checkCountryNotInVersion(cc, "Residence Country Code of the " + role, elementID, target, errors);
    }
    for (TINType tin : person.getTIN()) {
      if (Objects.nonNull(tin)) {
        checkCountryNotInVersion(tin.getIssuedBy(), "TIN issued by of the " + role, elementID, target, errors);
      }
    }
    if (Objects.nonNull(person.getBirthInfo())
        && Objects.nonNull(person.getBirthInfo().getCountryInfo())) {
      checkCountryNotInVersion(
          person.getBirthInfo().getCountryInfo().getCountryCode(),
          "Country of birth of the " + role,
          elementID,
          target,
          errors);
    }
    checkAddressCountriesNotInVersion(person.getAddress(), "the " + role, elementID, target, errors);
  }

  private void checkAddressCountriesNotInVersion(
      List<AddressType> addresses,
      String role,
      String elementID,
      String target,
      List<String> errors) {
    if (Objects.isNull(addresses)) {
      return;
    }
    for (AddressType address : addresses) {
      if (Objects.isNull(address)) {
        continue;
      }
      // Only non-nil CountryCode elements are inspected; the other address parts carry no country
      // code.
      for (JAXBElement<?> jaxbElement : address.getContent()) {
        if ("CountryCode".equals(jaxbElement.getName().getLocalPart())
            && !jaxbElement.isNil()) {
          checkCountryNotInVersion(
              (CountryCodeType) jaxbElement.getValue(),
              "Address country code of " + role,
              elementID,
              target,
              errors);
        }
      }
    }
  }

  private void checkCountryNotInVersion(
      CountryCodeType country, String field, String elementID, String target, List<String> errors) {
    // XK is the only country code treated as 1.4-only. A null country never matches.
    if (CountryCodeType.XK.equals(country)) {
      errors.add(
          "Country code XK does not exist before schema version 1.4. Target"
              + " version: "
              + target
              + ". Field: "
              + field
              + ". Account: "
              + elementID);
    }
  }

  private void checkCurrencyNotInVersion(
      CurrCodeType currency, String field, String elementID, String target, List<String> errors) {
    // The enum constant name is compared with the set, so for example VES in a 1.3 document is
    // reported. A null currency is skipped.
    if (Objects.nonNull(currency) && V14_ONLY_CURRENCIES.contains(currency.name())) {
      errors.add(
          "Currency code "
              + currency.name()
              + " does not exist before schema version 1.4. Target version: "
              + target
              + ". Field: "
              + field
              + ". Account: "
              + elementID);
    }
  }

  /**
   * Checks for values consisting only of blank spaces (DSF status message 55014), duplicate sibling
   * elements with the same content and attributes (DSF status message 60101) and Document Reference
   * IDs that differ only in case.
   */
  private void validateStatusMessageRules(MOAEOI crsDoc, List<String> errors) {
    // Each blank-only value found by ValidatorUtils is added with its own description.
    for (String found : ValidatorUtils.blankTextValues(crsDoc, false)) {
      errors.add(
          "A value consisting only of blank spaces is not accepted"
              + " (DSF status message 55014). "
              + found);
    }
    // Each duplicate sibling is reported separately with the text ValidatorUtils produced for it.
    for (String found : ValidatorUtils.duplicateSiblingElements(crsDoc)) {
      errors.add(
          "Duplicate element with the same content and attributes"
              + " (DSF status message 60101). "
              + found);
    }
    // Runs after the body walk, so the set holds every DocRefId of the run. The set keeps
    // insertion order, so the copied list is in first-seen order. For example, "abc" and "ABC"
    // passed the exact duplicate test but are reported here as one group.
    if (Objects.nonNull(seenDocRefIds)) {
      for (List<String> spellings : ValidatorUtils.caseOnlyDuplicates(new ArrayList<>(seenDocRefIds))) {
        errors.add(
            "Document Reference IDs are case insensitive - these count as the same ID:"
                + " "
                + String.join(", ", spellings)
                + " (DSF XML Schema User Guide v1.4, D 2.2.1b).");
      }
    }
  }

  /** The finding location of a CRS account report: DocRefId and account number. */
  private FindingLocation accountLocation(CorrectableAccountReportType acctRep) {
    // Reports that are null have no location; callers pass the null on.
    if (Objects.isNull(acctRep)) {
      return null;
    }
    // Either part may be null when the doc spec or account number is missing.
    return accountLocationOf(
        acctRep,
        Objects.nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getDocRefId() : null,
        Objects.nonNull(acctRep.getAccountNumber()) ? acctRep.getAccountNumber().getValue() : null);
  }

  @Override
  public boolean isValid(MOAEOI crsDoc, boolean checkTIN, boolean checkDocRefID, List<String> errors) {
    // Without a caller list, results go to a local list, and only the returned boolean remains
    // visible.
    if (Objects.isNull(errors)) {
      errors = new ArrayList<>();
    }
    // Earlier entries in a reused list are not this run's. Counting starts from this size, so 3
    // old entries plus 0 new ones still count as valid.
    int errorsCnt = errors.size();
    // A fresh, ordered set per run is needed so that duplicates from a previous document are not
    // reported.
    seenDocRefIds = new LinkedHashSet<>();
    checkTinInRun = checkTIN;
    checkDocRefIdsInRun = checkDocRefID;
    // Started before any doc spec is visited, so collectCorrDocRefId has something to collect
    // into; the finally block ends it.
    startCorrDocRefIdCheck();
    try {
      // Begins inside the try, so findings.end in the finally block runs even if begin throws.
      findings.begin(errors);
      if (Objects.nonNull(crsDoc)) {
        try (FindingRecorder.Scope headerFinding = findings.enter(messageSpecLocation())) {
          validateMessageSpec(crsDoc.getMessageSpec(), errors);
        }
        // Without a header the message type is null, and validateDocSpec then skips the
        // message-type checks.
        CrsMessageTypeIndicEnumType msgType =
            Objects.nonNull(crsDoc.getMessageSpec())
                ? crsDoc.getMessageSpec().getMessageTypeIndic()
                : null;
        boolean isV14 = isVersion14(crsDoc);
        try (FindingRecorder.Scope bodyFinding = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
          validateCrsBody(crsDoc.getCrsBody(), msgType, isV14, errors);
        }
        // The pre-1.4 value scan runs only for documents without version 1.4 or later, including
        // those with no version.
        if (!isV14) {
          validateValuesNotInVersion(crsDoc, errors);
        }
        // These checks run after the body, because checkCorrDocRefIds needs the full set of
        // DocRefIds the body walk recorded.
        validateForbiddenSequences(crsDoc, errors);
        checkCorrDocRefIds(seenDocRefIds, errors);
        // Status-message rules run last, so their case-only duplicate check sees every recorded
        // DocRefId.
        try (FindingRecorder.Scope rulesFinding = findings.enter(FindingLocation.of(FindingKind.MESSAGE))) {
          validateStatusMessageRules(crsDoc, errors);
        }
      } else {
        errors.add("Given CRS Document is null, no validation possible");
        logger.error("Given CRS Document is null.");
      }
    } catch (Exception e) {
      logger.error("Error during validation", e);
      errors.add(
          "The validation was aborted by an unexpected error ("
              + e.getClass().getSimpleName()
              + (Objects.nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "")
              + "). The checks after this point were not executed; see the log file.");
    } finally {
      // Clearing the fields restores the defaults for direct calls. Duplicate and missing-DocRefId
      // checks and TIN checks are then off until the next isValid.
      seenDocRefIds = null;
      checkTinInRun = false;
      checkDocRefIdsInRun = false;
      endCorrDocRefIdCheck();
      findings.end();
    }
    // Valid only when countErrors finds no errors added after the starting size.
    return countErrors(errors, errorsCnt) == 0;
  }

  @Override
  public int getMaxAccountHolder() {
    return -1;
  }
}
