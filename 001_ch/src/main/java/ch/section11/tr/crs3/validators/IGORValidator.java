package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OpeningDateEnumType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.TinRules;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.IntFunction;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Validator for entities in Guernsey.
 */
public class IGORValidator extends AbstractBaseCRSValidator {
  /** From this date onwards a CRS 3.0 report is mandatory in any case. */
  static final LocalDate CRS_3_0_CUTOVER = LocalDate.of(2027, 1, 1);

  /** Same source for all notes. */
  static final String GN_V2 = "Guernsey CRS Guidance Notes v2, draft of 30 September 2026";

  /** Error message: CRS 3.0 is mandatory on or from 1 January 2027. */
  public static final String CRS_3_0_REQUIRED = "Guernsey: from 1 January 2027 CRS reports must be"
      + " submitted using CRS XML Schema 3.0 - this applies to all reporting years, including"
      + " corrections, voids and additions for prior years; CRS XML 2.0 can no longer be submitted"
      + " (" + GN_V2 + ", section 5.11.4)."
      + " Set the CRS version to 3.0 in the CRS configuration and export again."
      + " Found version: ";

  /** Note: a CRS 3.0 report before the cutover is accepted only once IGOR has adopted schema 3.0. */
  public static final String CRS_3_0_NOTE = "Note: Guernsey: IGOR accepts CRS XML Schema 3.0 once it has adopted it;"
      + " from 1 January 2027 schema 3.0 is mandatory for all CRS reports, including corrections for prior years"
      + " (" + GN_V2 + ", sections 5.11.4 and 5.22)."
      + " Before submitting a 3.0 file earlier, check with IGOR that schema 3.0 has been adopted.";

  /** From this reporting year on, amended rules (transition rules etc.) apply. */
  static final int FIRST_AMENDED_CRS_YEAR = 2026;

  /** From this reporting year on, the roles of controlling persons are mandatory. */
  static final int CTRL_PERSON_ROLES_MANDATORY_FROM_YEAR = 2028;

  /** Note: corrections, voids and additions need an RDP workbook. */
  public static final String RDP_NOTE = "Note: Guernsey: corrections, voids and additions of previously submitted data"
      + " require a Remediation Disclosure Package (RDP workbook) for the Revenue Service"
      + " (" + GN_V2 + ", section 12.6.1).";

  @Override
  public String getName() {
    return "Guernsey";
  }

  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.GG;
  }

  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.GBP;
  }

  @Override
  public TinRules tinRule() {
    return TinRules.DEFAULT;
  }

  @Override
  protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errors) {
    // A null MessageSpec adds nothing here.
    if (Objects.nonNull(msgSpec)) {
      ValidatorUtils.igorTransmittingCountryNote(msgSpec, CountryCodeType.GG, errors);

      CountryCodeType recCC = msgSpec.getReceivingCountry();
      // A missing receiving country is reported the same way as a wrong one.
      if (!Objects.nonNull(recCC) || !CountryCodeType.GG.equals(recCC)) {
        errors.add("Receiving Country Code must be set to GG.");
      }
    }
  }

  @Override
  protected void validateDocSpec(
      DocSpecType docSpec, List<String> errors, CrsMessageTypeIndicEnumType msgType, String elementID, boolean checkTIN,
      boolean checkDocRefIDs, boolean reportingFI) {

    // The message type is not forwarded; the base check always receives null for it, whatever the
    // caller passed.
    super.validateDocSpec(docSpec, errors, null, elementID, checkTIN, checkDocRefIDs, reportingFI);
  }

  @Override
  protected void validateManagedDocSpec(
      DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors) {

    ValidatorUtils.checkIgorTestDocType(docSpec, "Guernsey", elementID, errors);
  }

  @Override
  protected void validateManagedCrsBody(
      CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {

    ValidatorUtils.checkIgorReportingGroup(crsBody, errors);
  }

  @Override
  protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    if (Objects.isNull(crsDoc)) {
      return;
    }

    // The cutover check reads the system clock here, so the outcome depends on the run date and
    // the default time zone; validateSchemaCutover takes the date as a parameter so it can also be
    // run against a fixed date.
    validateSchemaCutover(crsDoc, LocalDate.now(), errors);

    ValidatorUtils.checkIgorCorrections(crsDoc, crsUtils::getReportingFiName, errors);

    int year = ValidatorUtils.reportingYear(crsDoc.getMessageSpec());
    // Exact string match: a version of "3" or "3.00" counts as not 3.0, both here and in the
    // cutover check.
    boolean v3 = "3.0".equals(crsDoc.getVersion());
    for (CrsBodyType body : crsDoc.getCrsBody()) {
      // The scope is entered before the null check, and try-with-resources closes it on continue
      // as well.
      try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
        if (Objects.isNull(body)) {
          continue;
        }
        for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
          if (Objects.isNull(grp)) {
            continue;
          }
          for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
            try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acctRep))) {
              if (Objects.nonNull(acctRep)) {
                validateAmendedCrsAccountReport(acctRep, year, v3, errors);
              }
            }
          }
        }
      }
    }

    // Corrections, voids and additions need an RDP workbook.
    if (containsCorrection(crsDoc)) {
      errors.add(RDP_NOTE);
    }
  }

  /** Checks the report (transitional codes, account types, dates of birth of persons) against the amended rules. */
  private void validateAmendedCrsAccountReport(
      CorrectableAccountReportType acctRep, int year, boolean v3, List<String> errors) {

    String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
    // Integer.MIN_VALUE marks an unknown reporting year, and every year-based rule below is then
    // skipped.
    boolean yearKnown = year != Integer.MIN_VALUE;
    // The amended code and account type rules are checked only with schema 3.0.
    if (v3) {
      // Transitional codes: 'not reported' only before the amended rules, controlling person roles
      // mandatory from 2028.
      final int firstAmended = FIRST_AMENDED_CRS_YEAR;
      final int ctrlPersonRoles = CTRL_PERSON_ROLES_MANDATORY_FROM_YEAR;
      // Only a 'from' equal to the roles year gets the roles wording; any other value gets the
      // 'not reported' wording. For example, year 2027 with from 2028 reads "mandatory from
      // reporting period 2028".
      IntFunction<String> suffix = from ->
          // 'from' equals the roles cut-off: a role code used before the roles became mandatory.
          (ctrlPersonRoles == from
              ? " cannot be used for reporting period " + year
              + " (Guernsey: the roles of controlling persons are mandatory from reporting period "
              + from + ", " + GN_V2 + ", section 5.20). Account: " + acctNum
              : " cannot be used for reporting period " + year
              + " (Guernsey: 'not reported' only for reporting periods before "
              + from + ", " + GN_V2 + ", sections 5.8 and 5.14-5.17). Account: " + acctNum);
      ValidatorUtils.checkTransitionalCodes(acctRep, year, firstAmended, ctrlPersonRoles, "", suffix, errors);

      // 5.1.4: status code CRS800 (not reported) may be used in 2026-2027 for a Pre-existing Account only.
      // A New Account (DDProcedure CRS1201) cannot use it in 2026-2027.
      if (yearKnown && year >= firstAmended && year < ctrlPersonRoles
          && OpeningDateEnumType.CRS_1201.equals(acctRep.getDDProcedure())) {
        for (ControllingPersonType cp : acctRep.getControllingPerson()) {
          try (FindingRecorder.Scope controllingScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
            if (Objects.nonNull(cp) && cp.getCtrlgPersonType().contains(CrsCtrlgPersonTypeEnumType.CRS_800)) {
              errors.add("Controlling Person Type CRS800 (not reported) may be used in reporting periods "
                  + firstAmended + " and " + (ctrlPersonRoles - 1)
                  + " only for Pre-existing Accounts maintained at 31 December "
                  + (firstAmended - 1) + " (DDProcedure CRS1202), not for a New Account (" + GN_V2 + ", sections 5.1.4 and 5.20). Account: " + acctNum);
            }
          }
        }
      }

      // Account type, number type, equity interest and payment type rules.
      checkAccountTypeRules(acctRep, acctNum, errors);

      // A joint account must have more than one joint holder.
      final int minJointHolders = 2;
      // Only a holder count of exactly 1 is flagged; a count of 0 does not produce this message.
      if (Objects.nonNull(acctRep.getJointAccount())
          && acctRep.getJointAccount().getNumber() == minJointHolders - 1) {
        errors.add("A joint account must have more than one joint account holder, found "
            + (minJointHolders - 1) + " (" + GN_V2 + ", section 5.19). Account: " + acctNum);
      }
    }

    // Date of birth of the individual account holder and of controlling persons.
    List<PersonPartyType> persons = new ArrayList<>();
    if (Objects.nonNull(acctRep.getAccountHolder()) && Objects.nonNull(acctRep.getAccountHolder().getIndividual())) {
      persons.add(acctRep.getAccountHolder().getIndividual());
    }
    for (ControllingPersonType cp : acctRep.getControllingPerson()) {
      try (FindingRecorder.Scope personScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
        if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
          persons.add(cp.getIndividual());
        }
      }
    }

    // These are flags, not counts, so each account gets at most one missing note and one dummy
    // note, however many persons are affected.
    boolean missing = false;
    boolean dummy = false;
    for (PersonPartyType person : persons) {
      XMLGregorianCalendar birthDate = Objects.isNull(person.getBirthInfo())
          ? null : person.getBirthInfo().getBirthDate();
      if (Objects.isNull(birthDate)) {
        missing = true;
        continue;
      }

      // All three fields must match; a partial date returns undefined fields and is not treated as
      // the dummy date.
      if (birthDate.getYear() == 1900 && birthDate.getMonth() == 1 && birthDate.getDay() == 1) {
        dummy = true;
      }
    }

    // The date of birth of account holders and controlling persons of a New Account must be reported,
    // checked only with a known reporting year from 2026 onwards.
    if (missing && yearKnown && year >= FIRST_AMENDED_CRS_YEAR
        && OpeningDateEnumType.CRS_1201.equals(acctRep.getDDProcedure())) {
      errors.add("Note: Guernsey: the date of birth must be reported for individual account holders and controlling"
          + " persons of a New Account " + "(" + GN_V2 + ", sections 11.1.1-11.1.3). Account: " + acctNum);
    }

    // Dummy date of birth 1900-01-01 is a data quality issue.
    if (dummy) {
      errors.add("Note: Guernsey treats dummy dates of birth as a data quality issue"
          + " (" + GN_V2 + ", section 12.3.3): 1900-01-01. Account: " + acctNum);
    }
  }

  /** Account type rules (Guernsey CRS Guidance Notes v2, draft of 30 September 2026, section 5.17). */
  private void checkAccountTypeRules(CorrectableAccountReportType acctRep, String acctNum, List<String> errors) {
    CrsAccountTypeEnumType accountType = acctRep.getAccountType();
    // A null or CRS1100 account type skips every rule below, including the depository number type
    // and payment type checks.
    if (Objects.isNull(accountType) || CrsAccountTypeEnumType.CRS_1100.equals(accountType)) {
      // No rules without an account type or for CRS1100.
      return;
    }

    String source = " (" + GN_V2 + ", section 5.17). Account: " + acctNum;
    ValidatorUtils.checkDepositoryAccountNumberType(acctRep, accountType, source, errors);

    // Without a number type, the CRS1103 rule cannot fire.
    AcctNumberTypeEnumType numberType = ValidatorUtils.accountNumberType(acctRep);
    // Cash Value Insurance Contract or Annuity Contract: number type OECD605 (Other).
    if (CrsAccountTypeEnumType.CRS_1103.equals(accountType)
        && Objects.nonNull(numberType) && !AcctNumberTypeEnumType.OECD_605.equals(numberType)) {
      errors.add("Account type " + CrsAccountTypeEnumType.CRS_1103.value()
          + " (Cash Value Insurance Contract or Annuity Contract) requires account number type "
          + AcctNumberTypeEnumType.OECD_605.value() + " (Other), found "
          + numberType.value() + source);
    }

    // Equity Interest Type only with Investment Entity account type CRS1104.
    AccountHolderType holder = acctRep.getAccountHolder();
    // accountType is non-null here because of the early return above.
    if (Objects.nonNull(holder) && !holder.getEquityInterestType().isEmpty()
        && !CrsAccountTypeEnumType.CRS_1104.equals(accountType)) {
      errors.add("An Equity Interest Type requires account type " + CrsAccountTypeEnumType.CRS_1104.value()
          + " (Debt or Equity Interest in Investment Entity), found " + accountType.value() + source);
    }

    // Payment type rules.
    ValidatorUtils.checkPaymentTypes(acctRep, accountType, source, errors);

  }

  private static boolean containsCorrection(CRSOECD crsDoc) {
    for (CrsBodyType body : crsDoc.getCrsBody()) {
      if (Objects.isNull(body)) {
        continue;
      }

      // The ReportingFI DocSpec counts as well as the account reports, so a corrected FI record
      // with new accounts still triggers the note.
      if (Objects.nonNull(body.getReportingFI())
          && Objects.nonNull(body.getReportingFI().getDocSpec())
          && isCorrection(body.getReportingFI().getDocSpec().getDocTypeIndic())) {
        return true;
      }

      for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
        if (Objects.isNull(grp)) {
          continue;
        }

        for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
          if (Objects.nonNull(acctRep) && Objects.nonNull(acctRep.getDocSpec())
              && isCorrection(acctRep.getDocSpec().getDocTypeIndic())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** CRS 3.0 is mandatory from 1 January 2027; before 2027, the use of CRS XML 3.0 is accepted as a note. */
  void validateSchemaCutover(CRSOECD crsDoc, LocalDate today, List<String> errors) {
    // Without a document or a date, no cutover message is produced at all.
    if (Objects.isNull(crsDoc) || Objects.isNull(today)) {
      return;
    }

    boolean v3 = "3.0".equals(crsDoc.getVersion());
    // The cutover day itself counts as mandatory: on 2026-12-31 a 3.0 file gets only the note,
    // while on 2027-01-01 anything but "3.0" is an error.
    if (!today.isBefore(CRS_3_0_CUTOVER)) {
      if (!v3) {
        // A missing version is reported as "none" rather than "null".
        errors.add(CRS_3_0_REQUIRED + (Objects.isNull(crsDoc.getVersion()) ? "none" : crsDoc.getVersion()));
      }
    } else if (v3) {
      errors.add(CRS_3_0_NOTE);
    }
  }

  /**
   * Only OECD2 and OECD3 count; null and every other indicator return false.
   */
  private static boolean isCorrection(OECDDocTypeIndicEnumType docType) {
    return OECDDocTypeIndicEnumType.OECD_2.equals(docType)
        || OECDDocTypeIndicEnumType.OECD_3.equals(docType);
  }

}
