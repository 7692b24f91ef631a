package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.xml.XMLUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Implements country-specific validations for the Bahamas (AEOI Portal).
 */
public class BahamasCRSValidator
    extends AbstractBaseCRSValidator
{
  /**
   * Date from which the AEOI Portal accepts only CRS 3.0; before that date
   * it validates against CRS 2.0.
   */
  static final LocalDate CRS_3_0_CUTOVER = LocalDate.of(2027, 1, 1);

  public static final String CRS_2_0_REJECTED =
      "Bahamas: CRS 2.0 is no longer accepted by the AEOI Portal from 1 January 2027"
          + " - new filings must use CRS XML 3.0 (Competent Authority, 'Bahamas FI Plenary Refresher CRS 3.0', published October 2026)."
          + " Set the CRS version to 3.0 in the CRS configuration and export again."
          + " Found version: ";
  public static final String CRS_3_0_TOO_EARLY =
      "WARNING: Bahamas: the AEOI Portal validates against CRS XML schema 2.0"
          + " until 31 December 2026 and accepts CRS XML 3.0 only from"
          + " 1 January 2027 - submit outstanding filings as CRS XML 2.0 by 31 December 2026"
          + " (Competent Authority, CRS FAQs Q5 and 'Bahamas FI Plenary Refresher CRS 3.0', October 2026)."
          + " There is no test environment for the AEOI Portal (CRS FAQs Q4).";
  public static final String FIRST_REPORTING_PERIOD_NOTE =
      "Note: Bahamas: the Competent Authority's CRS FAQs (Q3, version April 2026)"
          + " introduce CRS XML schema 3.0 with respect to reporting period 2027,"
          + " while the AEOI Portal accepts only CRS 3.0 from 1 January 2027"
          + " - confirm the first reporting period for schema 3.0 and how reporting period 2026"
          + " is to be filed with the Competent Authority. Reporting period: ";
  public static final String REPORTING_PERIOD =
      "Bahamas: the reporting period must end on 31 December"
          + " (AEOI Portal User Guide 2026, 4.1 and validation rule"
          + " 'Period end date matches Reporting period'), found: ";
  public static final String NIL_ONLY_DOMESTIC =
      "Bahamas: the message type CRS703 (no data to report) can only be used"
          + " for domestic reporting - the receiving country must be BS"
          + " (AEOI Portal User Guide 2026, 5.1 'Domestic Nil reporting check').";
  public static final String NIL_NOTE =
      "Note: Bahamas: a Reporting Financial Institution that did not maintain"
          + " any reportable accounts for the reporting period must file a Nil Return"
          + " (AEOI (Amendment) Act 2026, new section 6(1A)) - as domestic filing"
          + " with receiving country BS and message type CRS703, or by Manual Entry"
          + " in the AEOI Portal (User Guide 2026, 4.4).";
  public static final String FI_RESIDENCE =
      "Bahamas: the tax residence of the Reporting FI must match the Transmitting"
          + " Country BS (AEOI Portal User Guide 2026, 5.1 'Reporting FI tax residence"
          + " check'): ";
  public static final String DOC_REF_SPACES =
      "Bahamas: spaces are not allowed in the Document Reference ID (AEOI Portal"
          + " User Guide 2026, 5.1 'document reference ID spaces check'): ";
  public static final String DOC_REF_PREFIX =
      "Bahamas: for non-domestic reporting the Document Reference ID must start"
          + " with the code of the sending jurisdiction BS, followed by a unique"
          + " reference (AEOI Portal User Guide 2026, 5.1 'DocRefId format check'): ";
  public static final String RESIDENCE =
      "Bahamas: the tax residence must match the receiving country"
          + " (AEOI Portal User Guide 2026, 4.3 and 5.1 'tax residence' checks) - ";
  public static final String UNDOCUMENTED_FLAG =
      "Bahamas: where a CRS filing is used for domestic reporting, each account"
          + " must indicate whether it is undocumented (attribute"
          + " UndocumentedAccount, AEOI Portal User Guide 2026, 5.1 'Undocumented"
          + " account check'). Account: ";
  public static final String NATIONALITY =
      "Bahamas: nationality is not a reportable item in CRS and must not be"
          + " provided (AEOI Portal User Guide 2026, 5.1 'Nationality' checks): ";
  public static final String BIRTH_DATE =
      "Bahamas: date of birth is not in a valid range - it must not be before 1900"
          + " and not after the current year (AEOI Portal User Guide 2026, 5.1"
          + " 'Birth date check'): ";

  @Override
  public String getName() {
    return "Bahamas";
  }

  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.BS;
  }

  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.BSD;
  }

  @Override
  protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
    if (Objects.isNull(mSpec)) {
      return;
    }
    // A missing transmitting country fails this check too, because BS.equals(null) is false.
    if (!CountryCodeType.BS.equals(mSpec.getTransmittingCountry())) {
      errors.add("Transmitting Country Code must be set to " + CountryCodeType.BS.value() + ".");
    }
    XMLGregorianCalendar reportingPeriod = mSpec.getReportingPeriod();
    // A reporting period with an undefined month is not flagged. Any defined date other than the
    // last day of December is an error, e.g. 2026-06-30 is flagged and 2026-12-31 passes. If the
    // month is set but the day is undefined, getDay() is not 31, so the period is flagged.
    if (Objects.nonNull(reportingPeriod)
        && (reportingPeriod.getMonth() != 12 || reportingPeriod.getDay() != 31)
        && (reportingPeriod.getMonth() != DatatypeConstants.FIELD_UNDEFINED)) {
      errors.add(REPORTING_PERIOD + reportingPeriod.toXMLFormat());
    }
    // AEOI Portal User Guide 2026, 5.1 'Domestic Nil reporting check':
    // CRS703 is only allowed for domestic reporting (receiving country BS).
    if (CrsMessageTypeIndicEnumType.CRS_703 == mSpec.getMessageTypeIndic()) {
      // CRS703 without a receiving country is not flagged. Only a receiving country that is set
      // and is not BS is an error.
      if (Objects.nonNull(mSpec.getReceivingCountry())
          && CountryCodeType.BS != mSpec.getReceivingCountry()) {
        errors.add(NIL_ONLY_DOMESTIC);
      }
    }
  }

  @Override
  protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    // AEOI Portal User Guide 2026, 5.1 'Reporting FI tax residence check':
    // the tax residence of the filer must match the Transmitting Country
    // (= BS).
    if (Objects.nonNull(repFI) && !repFI.getResCountryCode().isEmpty()
        && !repFI.getResCountryCode().contains(CountryCodeType.BS)) {
      errors.add(FI_RESIDENCE + crsUtils.getReportingFiName(repFI));
    }
  }

  @Override
  protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors) {
    // AEOI Portal User Guide 2026, 5.1 'document reference ID spaces
    // check': the ID must not contain any spaces.
    if (checkDocRefIDs) {
      // isWhitespace also matches tabs and line breaks, not only the space character.
      if (Objects.nonNull(docSpec) && Objects.nonNull(docSpec.getDocRefId())
          && docSpec.getDocRefId().chars().anyMatch(Character::isWhitespace)) {
        errors.add(DOC_REF_SPACES + docSpec.getDocRefId() + " (element: " + elementID + ")");
      }
    }
  }

  @Override
  protected void validateManagedIndividual(PersonPartyType individual, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    validatePerson("Individual", individual, errors);
  }

  @Override
  protected void validateManagedCPIndividual(PersonPartyType cpIndividual, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    validatePerson("Controlling Person", cpIndividual, errors);
  }

  private void validatePerson(String role, PersonPartyType person, List<String> errors) {
    if (Objects.isNull(person)) {
      return;
    }
    // AEOI Portal User Guide 2026, 5.1 'Nationality' checks: nationality
    // is not a reportable item in CRS and must not appear in the file.
    if (!person.getNationality().isEmpty()) {
      errors.add(NATIONALITY + role + " " + crsUtils.getIndividualName(person));
    }
    if (Objects.nonNull(person.getBirthInfo())) {
      // AEOI Portal User Guide 2026, 5.1 'Birth date check': between 1900
      // and the current year.
      LocalDate birthDate = XMLUtils.createFromXMLGregorianCalendar(person.getBirthInfo().getBirthDate());
      // Only a converted, non-null date is range-checked. Both bounds are inclusive: 1900 and the
      // current year pass, and 1899 or next year is flagged.
      if (Objects.nonNull(birthDate)
          && (birthDate.getYear() < 1900 || birthDate.getYear() > LocalDate.now().getYear())) {
        errors.add(BIRTH_DATE + birthDate + " (" + role + " " + crsUtils.getIndividualName(person) + ")");
      }
    }
  }

  @Override
  protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    // This runs before the MessageSpec null check, so the schema version is checked even when the
    // message has no MessageSpec. It reads today's date from the system clock, and the cutover
    // method takes the date as a parameter so other dates can be passed in.
    validateSchemaCutover(crsDoc, LocalDate.now(), errors);
    MessageSpecType mSpec = Objects.nonNull(crsDoc) ? crsDoc.getMessageSpec() : null;
    if (Objects.isNull(mSpec)) {
      return;
    }
    CountryCodeType receivingCountry = mSpec.getReceivingCountry();
    // A missing receiving country counts as non-domestic. The DocRefId prefix checks still run,
    // but the residence checks below are skipped.
    boolean domestic = CountryCodeType.BS.equals(receivingCountry);
    boolean hasAccountReport = false;
    for (CrsBodyType crsBody : crsDoc.getCrsBody()) {
      // The scope is entered before the null check, so try-with-resources closes it on the
      // continue path too.
      try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(crsBody))) {
        if (Objects.isNull(crsBody)) {
          continue;
        }
        // Non-domestic reporting (receiving country != BS): the Document
        // Reference ID of the reporting FI must start with BS - AEOI Portal
        // User Guide 2026, 5.1 'DocRefId format check'.
        if (checkDocRefIDs && !domestic && Objects.nonNull(crsBody.getReportingFI())) {
          docRefPrefix(crsBody.getReportingFI().getDocSpec(), crsUtils.getReportingFiName(crsBody.getReportingFI()), errors);
        }
        for (CrsBodyType.ReportingGroup grp : crsBody.getReportingGroup()) {
          if (Objects.isNull(grp)) {
            continue;
          }
          for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
            try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acctRep))) {
              if (Objects.isNull(acctRep)) {
                continue;
              }
              // This is set only for non-null reports, and before the domestic branch, so domestic
              // reports also count. Bodies holding only null reports still trigger the Nil Return
              // note.
              hasAccountReport = true;
              String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
              if (domestic) {
                // AEOI Portal User Guide 2026, 5.1 'Undocumented account
                // check': for domestic reporting each account must
                // indicate whether it is undocumented.
                if (Objects.isNull(acctRep.getAccountNumber())
                    || Objects.isNull(acctRep.getAccountNumber().isUndocumentedAccount())) {
                  errors.add(UNDOCUMENTED_FLAG + acctNum);
                }
                // Domestic accounts skip the DocRefId prefix and residence checks entirely.
                continue;
              }
              // AEOI Portal User Guide 2026, 5.1 'DocRefId format check'
              // (account level): the code of the sending jurisdiction (BS),
              // followed by a unique reference.
              if (checkDocRefIDs) {
                docRefPrefix(acctRep.getDocSpec(), acctNum, errors);
              }
              // AEOI Portal User Guide 2026, 4.3 and 5.1 'tax residence'
              // checks: the tax residence must match the receiving country.
              if (Objects.nonNull(receivingCountry)) {
                checkResidence(acctRep, receivingCountry, acctNum, errors);
              }
            }
          }
        }
      }
    }
    // Nil Return note: added when no account reports were found or the
    // message type is CRS703.
    if (!hasAccountReport || CrsMessageTypeIndicEnumType.CRS_703 == mSpec.getMessageTypeIndic()) {
      errors.add(NIL_NOTE);
    }
  }

  /**
   * Checks the CRS schema version against the AEOI Portal cutover date:
   * before 1 January 2027 a CRS 3.0 document gets a warning, from that
   * date on anything other than CRS 3.0 is an error, and a CRS 3.0
   * document for reporting period 2026 gets a note. "today" is passed in
   * as a parameter.
   */
  void validateSchemaCutover(CRSOECD crsDoc, LocalDate today, List<String> errors) {
    // Without a document or a date, the version check is silently skipped.
    if (Objects.isNull(crsDoc) || Objects.isNull(today)) {
      return;
    }
    // The version must equal "3.0" exactly. A null version or any other spelling counts as not CRS
    // 3.0.
    boolean crs3 = "3.0".equals(crsDoc.getVersion());
    // isBefore is strict, so on the cutover day itself the later rules already apply.
    if (today.isBefore(CRS_3_0_CUTOVER)) {
      if (crs3) {
        errors.add(CRS_3_0_TOO_EARLY);
      }
      return;
    }
    // From 1 January 2027 on: only CRS 3.0 is accepted.
    if (!crs3) {
      errors.add(CRS_2_0_REJECTED + (Objects.isNull(crsDoc.getVersion()) ? "none" : crsDoc.getVersion()));
      return;
    }
    // CRS 3.0 for reporting period 2026 must be confirmed with the
    // Competent Authority.
    XMLGregorianCalendar reportingPeriod =
        Objects.nonNull(crsDoc.getMessageSpec()) ? crsDoc.getMessageSpec().getReportingPeriod() : null;
    // Reporting period 2026 gets this note only once the cutover date has been reached and the
    // version is 3.0. Earlier returns cover all other cases.
    if (Objects.nonNull(reportingPeriod) && reportingPeriod.getYear() == 2026) {
      errors.add(FIRST_REPORTING_PERIOD_NOTE + reportingPeriod.getYear());
    }
  }

  private static void docRefPrefix(DocSpecType docSpec, String element, List<String> errors) {
    // An empty or null DocRefId is not checked here. startsWith is case-sensitive, so "bs..." is
    // flagged. Only the first two characters are checked, so anything after BS passes.
    if (Objects.nonNull(docSpec) && Objects.nonNull(docSpec.getDocRefId()) && !docSpec.getDocRefId().isEmpty()
        && !docSpec.getDocRefId().startsWith(CountryCodeType.BS.value())) {
      errors.add(DOC_REF_PREFIX + docSpec.getDocRefId() + " (element: " + element + ")");
    }
  }

  /**
   * Checks the residences of the account holder (individual, or
   * organisation together with its controlling persons) and of each
   * controlling person against the receiving country.
   */
  private void checkResidence(CorrectableAccountReportType acctRep,
      CountryCodeType receivingCountry, String acctNum, List<String> errors) {
    AccountHolderType accountHolder = acctRep.getAccountHolder();
    // The individual holder takes precedence. If both an individual and an organisation are set,
    // only the individual's residence is checked here.
    if (Objects.nonNull(accountHolder) && Objects.nonNull(accountHolder.getIndividual())) {
      residence("individual account holder " + crsUtils.getIndividualName(accountHolder.getIndividual()),
          accountHolder.getIndividual().getResCountryCode(), receivingCountry, acctNum, errors);
    } else if (Objects.nonNull(accountHolder) && Objects.nonNull(accountHolder.getOrganisation())) {
      // The organisation's residences are combined with its controlling persons' residences into
      // one list for a single check.
      List<CountryCodeType> allResidences =
          ValidatorUtils.organisationAndControllingPersonResidences(acctRep);
      residence("organisation account holder " + crsUtils.getOrganisationName(accountHolder.getOrganisation())
          + " (and its controlling persons)", allResidences, receivingCountry, acctNum, errors);
    }
    // Controlling persons are checked one by one for every account, whatever the holder type.
    // Under an organisation holder they are therefore also part of the combined check above.
    for (ControllingPersonType cp : acctRep.getControllingPerson()) {
      // As with the other scopes, it is entered before the null check so it is closed on every
      // path.
      try (FindingRecorder.Scope controllingPersonScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
        if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
          residence("controlling person " + crsUtils.getIndividualName(cp.getIndividual()),
              cp.getIndividual().getResCountryCode(), receivingCountry, acctNum, errors);
        }
      }
    }
  }

  private static void residence(String party, List<CountryCodeType> resCountries,
      CountryCodeType receivingCountry, String acctNum, List<String> errors) {
    if (!ValidatorUtils.residenceMismatch(resCountries, receivingCountry)) {
      return;
    }
    // receivingCountry is non-null here because the only caller guards it.
    errors.add(RESIDENCE + party + " is not resident in receiving country "
        + receivingCountry.value() + ". Account: " + acctNum);
  }

}
