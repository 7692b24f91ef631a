package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Isle of Man specific implementation of the CRS XML validator.
 */
public class IOMCRSValidator extends AbstractBaseCRSValidator {
  
  /** First reporting period in which the amended CRS rules apply to version 3.0 files. */
  static final int FIRST_AMENDED_CRS_YEAR = 2026;
  
  /** A Document Reference ID consisting of a GIIN followed by a full stop and further characters. */
  private static final Pattern GIIN_DOC_REF_ID = Pattern.compile(TinRules.FATCA_GIIN.regEx() + "\\..+");
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int getMaxFileSizeInMB() {
    return 124;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.IM;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.GBP;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public DocRefIdRules getDocRefIDRule() {
    return DocRefIdRules.CRS_IOM;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return "Isle of Man";
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateManagedMessageSpec(final MessageSpecType msgSpec, final List<String> errors) {
    // A null MessageSpec yields no errors here.
    if (Objects.nonNull(msgSpec)) {
      final CountryCodeType transCC = msgSpec.getTransmittingCountry();
      // A missing country code is reported the same way as a wrong one.
      if (!Objects.nonNull(transCC) || !CountryCodeType.IM.equals(transCC))
        errors.add("Transmitting Country Code must be set to IM.");
      final CountryCodeType recCC = msgSpec.getReceivingCountry();
      if (!Objects.nonNull(recCC) || !CountryCodeType.IM.equals(recCC))
        errors.add("Receiving Country Code must be set to IM.");
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateManaged(final CRSOECD crsDoc, final boolean checkTIN, final boolean checkDocRefIDs, final List<String> errors) {
    // A null document yields no errors.
    if (Objects.isNull(crsDoc))
      return;
    
    final MessageSpecType msgSpec = crsDoc.getMessageSpec();
    
    // The amended CRS rules apply to version 3.0 files from the first amended reporting period on.
    final boolean isVersion3 = "3.0".equals(crsDoc.getVersion());
    // Only an exact "3.0" version string counts. For example, a 3.0 file for 2025 gets the account
    // type rules only, while one for 2026 also gets the transitional code check.
    final int year = ValidatorUtils.reportingYear(msgSpec);
    final boolean amendedCrsPeriod = isVersion3 && year >= FIRST_AMENDED_CRS_YEAR;
    
    // The accepted DocRefID prefixes are the INs of the Reporting FI and the sending company IN.
    final String sendingIN = Objects.nonNull(msgSpec) ? msgSpec.getSendingCompanyIN() : null;
    
    // Shared by every body of the file, which makes name uniqueness a file-wide rule.
    final Set<String> fiNames = new HashSet<String>();
    for (final CrsBodyType crsBody : crsDoc.getCrsBody()) {
      // The scope is entered before the null check, so crsBodyLocation also receives null bodies.
      // Try-with-resources closes the scope on continue as well.
      try (
        final FindingRecorder.Scope ignored = findings.enter(
            crsBodyLocation(crsBody))
        ) {
        if (Objects.isNull(crsBody))
          continue;
        final CorrectableOrganisationPartyType repFI = crsBody.getReportingFI();
        // Built per body, because each body has its own Reporting FI. With no FI INs and a blank
        // sending IN the set is empty, and only GIIN-shaped IDs pass.
        final Set<String> prefixes = docRefIdPrefixes(repFI, sendingIN);
        
        // The name of the Reporting FI must be unique within one XML file.
        if (Objects.nonNull(repFI)) {
          checkUniqueName(repFI, fiNames, errors);
          // DocRefID prefixes are checked only when requested. checkTIN plays no part in this
          // method.
          if (checkDocRefIDs) {
            checkDocRefIdPrefix(repFI.getDocSpec(), prefixes, "Reporting FI " + crsUtils.getReportingFiName(repFI), errors);
          }
        }
        
        for (final CrsBodyType.ReportingGroup repGrp : crsBody.getReportingGroup()) {
          if (Objects.isNull(repGrp))
            continue;
          
          for (final CorrectableAccountReportType acctRep : repGrp.getAccountReport()) {
            // The account scope is entered before the null check, so accountLocation also receives
            // null reports.
            try (
              final FindingRecorder.Scope ignored1 = findings.enter(
                  accountLocation(acctRep))
              ) {
              if (Objects.isNull(acctRep))
                continue;
              
              // Used only to label error messages.
              final String acctNum = crsUtils.getAcctHoldAccountNumber(acctRep);
              if (checkDocRefIDs) {
                checkDocRefIdPrefix(acctRep.getDocSpec(), prefixes, "account " + acctNum, errors);
              }
              checkUndocumentedOrganisation(acctRep, acctNum, errors);
              // These rules apply to every 3.0 file, whatever the reporting year.
              if (isVersion3) {
                checkAccountTypeRules(acctRep, acctNum, errors);
              }
              if (amendedCrsPeriod) {
                checkTransitionalCodes(acctRep, acctNum, year, errors);
              }
            }
          }
        }
      }
    }
    
  }
  
  /**
   * Checks that the name of the Reporting FI is unique within one XML file.
   *
   * @param repFI    The Reporting FI in question
   * @param fiNames  Accumulator of the names of all Reporting FIs seen so far
   * @param errors   The list of all errors detected so far
   */
  private void checkUniqueName(final CorrectableOrganisationPartyType repFI, final Set<String> fiNames, final List<String> errors) {
    // Duplicates within one Reporting FI collapse here, so an FI listing its own name twice is not
    // flagged. Names are trimmed, blank names are skipped, and matching is case-sensitive.
    final Set<String> own = new LinkedHashSet<String>();
    for (final NameOrganisationType name : repFI.getName()) {
      if (Objects.nonNull(name) && !isNullOrEmptyOrOnlySpaces(name.getValue())) {
        own.add(name.getValue().trim());
      }
    }
    for (final String name : own) {
      if (fiNames.contains(name)) {
        errors.add("The name of the Reporting FI must be unique within the XML file (Isle of Man, IAN "
                   + "18.12.2025 validation table): " + name);
      }
    }
    // Names are recorded only after the check, so an FI is compared only against earlier bodies,
    // never against itself.
    fiNames.addAll(own);
  }
  
  /**
   * Collects the accepted Document Reference ID prefixes of one Reporting FI: its IN list
   * plus the sending company IN of the file.
   *
   * @param repFI     The Reporting FI of the body
   * @param sendingIN The sending company IN of the file
   * @return The set of accepted prefixes
   */
  private static Set<String> docRefIdPrefixes(final CorrectableOrganisationPartyType repFI, final String sendingIN) {
    // A HashSet gives no stable order, which is fine because hasIsleOfManPrefix only needs one
    // match.
    final Set<String> prefixes = new HashSet<String>();
    if (Objects.nonNull(repFI)) {
      for (final OrganisationINType in : repFI.getIN()) {
        if (Objects.nonNull(in) && !isNullOrEmptyOrOnlySpaces(in.getValue())) {
          prefixes.add(in.getValue().trim());
        }
      }
    }
    // A blank sending IN adds nothing. Otherwise it is trimmed like the FI INs.
    if (!isNullOrEmptyOrOnlySpaces(sendingIN)) {
      prefixes.add(sendingIN.trim());
    }
    return prefixes;
  }
  
  /**
   * Checks the DocRefID and CorrDocRefID at one detail level. Each value must start with the
   * GIIN or the Isle of Man tax reference number of the Reporting FI followed by a full stop;
   * otherwise an error is added.
   *
   * @param docSpec    The document specification to check; possibly {@code null}
   * @param prefixes   The accepted Document Reference ID prefixes of the Reporting FI
   * @param elementId  The displayed path to the {@code DocSpec}
   * @param errors     The list of all errors detected so far
   */
  private void checkDocRefIdPrefix(final DocSpecType docSpec, final Set<String> prefixes, final String elementId, final List<String> errors) {
    if (Objects.isNull(docSpec))
      return;
    
    // isNullOrEmpty does not skip whitespace-only values. Such an ID trims to an empty string
    // here, matches nothing and is reported.
    if (!isNullOrEmpty(docSpec.getDocRefId()) && !hasIsleOfManPrefix(docSpec.getDocRefId(), prefixes)) {
      errors.add("Document Reference ID " + docSpec.getDocRefId() + " must start with the GIIN or the "
                 + "Isle of Man tax reference number of the Reporting FI followed by a full stop "
                 + "(GN53 7.4.3): " + elementId);
    }
    if (!isNullOrEmpty(docSpec.getCorrDocRefId()) && !hasIsleOfManPrefix(docSpec.getCorrDocRefId(), prefixes)) {
      errors.add("Corresponding Document Reference ID " + docSpec.getCorrDocRefId() + " must start with the "
                 + "GIIN or the Isle of Man tax reference number of the Reporting FI followed by a full "
                 + "stop (GN53 7.4.3): " + elementId);
    }
  }
  
  /**
   * Tells whether the Document Reference ID starts with a GIIN followed by a full stop, or with
   * one of the accepted {@code <prefix>.} sequences followed by at least one more character.
   *
   * @param id        The Document Reference ID to check
   * @param prefixes  The accepted Document Reference ID prefixes of the Reporting FI
   * @return {@code true} if the prefix matches
   */
  static boolean hasIsleOfManPrefix(final String id, final Set<String> prefixes) {
    // The id must not be null; callers screen out null and empty values first. Surrounding spaces
    // are ignored before matching.
    final String value = id.trim();
    // Any GIIN-shaped prefix followed by a full stop and one or more characters is accepted,
    // whether or not it is in the prefix set of this Reporting FI.
    if (GIIN_DOC_REF_ID.matcher(value).matches())
      return true;
    for (final String prefix : prefixes) {
      // Requires at least one character after "prefix.". With prefix "ABC" (length 3), "ABC."
      // (length 4) fails and "ABC.1" (length 5) passes. The prefix must match case and all, as
      // startsWith is exact.
      if (value.length() > prefix.length() + 1 && value.startsWith(prefix + ".")) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Checks that an account reported as an undocumented account is not held by an organisation.
   *
   * @param acctRep   The account report to check
   * @param acctNum   The account number for message reporting
   * @param errors    The list of all errors detected so far
   */
  private void checkUndocumentedOrganisation(final CorrectableAccountReportType acctRep, final String acctNum,
      final List<String> errors) {
    final AccountHolderType holder = acctRep.getAccountHolder();
    // This fires only when UndocumentedAccount is true and an Organisation holder is present. A
    // missing flag or an individual holder passes.
    if (Objects.nonNull(acctRep.getAccountNumber()) && isTrue(acctRep.getAccountNumber().isUndocumentedAccount())
        && Objects.nonNull(holder) && Objects.nonNull(holder.getOrganisation())) {
      errors.add("An account held by an organisation cannot be reported as undocumented "
                 + "(Isle of Man, IAN 18.12.2025 validation table). Account: " + acctNum);
    }
  }
  
  /**
   * Applies the account type rules of this jurisdiction, for account reports with a
   * known Account Type other than {@code CRS1100}:
   * <ul>
   *   <li>the depository account number type rules,</li>
   *   <li>the account number type {@code OECD605} may only be used with {@code CRS1103},</li>
   *   <li>an Equity Interest type requires {@code CRS1104},</li>
   *   <li>the payment type rules.</li>
   * </ul>
   *
   * @param acctRep     The account report to check
   * @param acctNum     The account number for message reporting
   * @param errors      The list of all errors detected so far
   */
  private void checkAccountTypeRules(final CorrectableAccountReportType acctRep, final String acctNum,
      final List<String> errors) {
    final CrsAccountTypeEnumType accountType = acctRep.getAccountType();
    // A missing Account Type or CRS1100 skips every rule below.
    if (Objects.isNull(accountType) || CrsAccountTypeEnumType.CRS_1100.equals(accountType))
      return;
    
    // Shared suffix, so all messages from this method cite the same sources and account.
    final String table = " (Isle of Man, IAN 18.12.2025 validation table; GN53 7.4.5.1). Account: " + acctNum;
    
    ValidatorUtils.checkDepositoryAccountNumberType(acctRep, accountType, table, errors);
    
    final AcctNumberTypeEnumType numberType = ValidatorUtils.accountNumberType(acctRep);
    // Called on the constant, so a null number type simply does not match.
    if (AcctNumberTypeEnumType.OECD_605.equals(numberType) &&
        !CrsAccountTypeEnumType.CRS_1103.equals(accountType)) {
      errors.add("Account number type OECD605 requires account type "
                 + "CRS1103 (Cash Value Insurance Contract or Annuity Contract), found " + accountType.value() + table);
    }
    
    final AccountHolderType holder = acctRep.getAccountHolder();
    // Only a non-empty Equity Interest Type list triggers the CRS1104 requirement.
    if (Objects.nonNull(holder) && !holder.getEquityInterestType().isEmpty() &&
        !CrsAccountTypeEnumType.CRS_1104.equals(accountType)) {
      errors.add("An Equity Interest Type requires account type "
                 + "CRS1104 (Debt or Equity Interest in Investment Entity), found " + accountType.value() + table);
    }
    
    ValidatorUtils.checkPaymentTypes(acctRep, accountType, table, errors);
  }
  
  /**
   * Rejects transitional codes, which may only be used for reporting periods before
   * {@link #FIRST_AMENDED_CRS_YEAR}. Called for version 3.0 files of such later periods.
   *
   * @param acctRep  The account report to check
   * @param acctNum  The account number for message reporting
   * @param year     The reporting year
   * @param errors   The list of all errors detected so far
   */
  private void checkTransitionalCodes(final CorrectableAccountReportType acctRep, final String acctNum,
      final int year, final List<String> errors) {
    final String suffix = " cannot be used for reporting period " + year
                          + " (Isle of Man: only for periods before " + FIRST_AMENDED_CRS_YEAR
                          + ", IAN 18.12.2025 validation table; GN53 7.4.5.1). Account: " + acctNum;
    // The empty prefix means the whole context sits in the suffix, including the reporting year.
    ValidatorUtils.checkTransitionalCodes(acctRep, "", suffix, errors);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean requiresReportingFiResCountryCode() {
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFi, final boolean checkTIN,
      final boolean checkDocRefIDs, final List<String> errors) {
    // A null or empty ResCountryCode list is an error. Only the first entry is compared with IM,
    // and later entries are not inspected.
    if (Objects.nonNull(repFi) &&
        (!Objects.nonNull(repFi.getResCountryCode()) || repFi.getResCountryCode().isEmpty() ||
            !CountryCodeType.IM.equals(repFi.getResCountryCode().get(0)))) {
      errors.add("Reporting FI ResCountryCode must be set to IM for " + crsUtils.getReportingFiName(repFi));
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateManagedAccountHolder(final AccountHolderType accH, final boolean checkTIN, final boolean checkDocRefIDs,
      final List<String> errors) {
    if (Objects.nonNull(accH)) {
      final PersonPartyType indi = accH.getIndividual();
      final OrganisationPartyType orga = accH.getOrganisation();
      
      if (Objects.nonNull(indi)) {
        // If TIN then issuedBy must be set
        if (!crsUtils.isTINListValidAndComplete(indi.getTIN())) {
          // Reported per individual holder. The name identifies the holder in place of the
          // account.
          errors.add("Missing TIN info. It is mandatory to provide the attribute stating the jurisdiction the TIN was issued by: " + crsUtils.getIndividualName(indi));
        }
        // Ensure that the count of countries where the accountholder is resident match the issuedBy fields
        if (!crsUtils.isResidenceCountryCodeListMatchingTINIssuedByCountryList(indi)) {
          errors.add("TIN error: The issuing jurisdiction must match the number of ResCountryCodes and jurisdictions: " + crsUtils.getIndividualName(indi));
        }
      }
      if (Objects.nonNull(orga)) {
        // If IN then issuedBy must be set
        if (!crsUtils.isINListValidAndComplete(orga.getIN())) {
          errors.add("Missing IN info. It is mandatory to provide the attribute stating the jurisdiction the IN was issued by. Account: " + crsUtils.getOrganisationName(orga));
        }
        // Ensure that the count of countries where the accountholder is resident match the issuedBy fields
        if (!crsUtils.isResidenceCountryCodeListMatchingTINIssuedByCountryList(orga)) {
          errors.add("IN error: The issuing jurisdiction must match the number of ResCountryCodes and jurisdictions. Account: " + crsUtils.getOrganisationName(orga));
        }
        // Information about Reportability. Ensure that the information why the Entity is Reportable is set in the file
        final CrsAcctHolderTypeEnumType accHType = accH.getAcctHolderType();
        // AcctHolderType is required only for organisation holders. Individual holders are not
        // checked for it.
        if (Objects.isNull(accHType)) {
          errors.add("Missing account holder type information. Isle of Man Financial Institutions must use the AccountHolderType element to specify why the Entity is Reportable. Account: " + crsUtils.getOrganisationName(orga));
        }
      }
    }
  }
  
  /**
   * Applies Isle of Man specific document type rules: only {@code OECD1}, {@code OECD2},
   * {@code OECD3} and {@code OECD0} may be used.
   *
   * @param docSpec    The document specification to check
   * @param checkTIN      Not used by this check
   * @param checkDocRefIDs Not used by this check
   * @param elementId  The displayed path to the {@code DocSpec}
   * @param errors  The list of all errors detected so far
   */
  @Override
  protected void validateManagedDocSpec(final DocSpecType docSpec, final boolean checkTIN, final boolean checkDocRefIDs, final String elementId, final List<String> errors) {
    // docSpec must not be null, because it is dereferenced without a check. A missing DocTypeIndic
    // produces no error here.
    final OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();
    // Any other code, including the test codes, is rejected.
    if (Objects.nonNull(docType) &&
        (!OECDDocTypeIndicEnumType.OECD_0.equals(docType) &&
         !OECDDocTypeIndicEnumType.OECD_1.equals(docType) &&
         !OECDDocTypeIndicEnumType.OECD_2.equals(docType) &&
         !OECDDocTypeIndicEnumType.OECD_3.equals(docType))) {
      errors.add("Document type " + docType.value() + " is not allowed for the Isle of Man - only OECD1, OECD2, OECD3 or OECD0; test files must not be submitted (GN53 7.4.3): " + elementId);
    }
  }
  
}
