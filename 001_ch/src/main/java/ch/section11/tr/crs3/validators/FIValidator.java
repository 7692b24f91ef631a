/*
 * Validates Finnish CRS returns on top of a shared base validator. It supplies the Finnish
 * country, currency, reference-ID and TIN rules through the overridden getters, and adds country
 * checks through three hooks: the MessageSpec hook, the reporting-FI hook and the whole-document
 * hook. The whole-document hook walks every body, reporting FI, account report and controlling
 * person, and ends with a pass over all character values. No check throws; each failed check
 * appends a readable message to the caller's errors list, and some messages are prefixed "Note:".
 * While walking, scopes entered on the inherited findings recorder tie recorded findings to the
 * current body, account or controlling person.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CrsSelfCertEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PartyAccess;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public class FIValidator extends AbstractBaseCRSValidator {

  /**
   * Seven digits, a hyphen, one digit, a hyphen, four digits, a hyphen, then one or more digits,
   * e.g. "1234567-8-0001-15". The first two groups have the Business ID shape 1234567-8, which the
   * sender-prefix check relies on. The raw string is kept so error messages can quote it.
   */
  private static final String MESSAGE_REF_ID_REGEX = "[0-9]{7}-[0-9]{1}-[0-9]{4}-[0-9]{1,}";
  /**
   * Compiled once and shared; matches() is used, so the whole value must fit, not just a part of
   * it.
   */
  private static final Pattern MESSAGE_REF_ID_PATTERN = Pattern.compile(MESSAGE_REF_ID_REGEX);

  static final String CONTACT_TYPE_TECHNICAL = "Technical";
  static final String CONTACT_TYPE_ADMINISTRATIVE = "Administrative";
  /**
   * An optional single leading '+' and then 6 to 15 digits with no separators: "+358401234567"
   * passes, while "040 1234" fails on the space.
   */
  private static final Pattern CONTACT_PHONE = Pattern.compile("[+]?\\d{6,15}");
  /**
   * Local part of letters, digits, '_', '-', '.' and '+'. The domain must start and end with a
   * letter or digit, and its dots are optional, so "a@b" also matches.
   */
  private static final Pattern CONTACT_EMAIL =
      Pattern.compile("[_\\-a-zA-Z0-9\\.\\+]+@[a-zA-Z0-9](\\.?[\\-a-zA-Z0-9]*[a-zA-Z0-9])*");

  /**
   * Compared with the trimmed value in checkDummyAndIssuedBy.
   */
  static final String DUMMY_TIN = "000000000";
  /**
   * Counted in code points in validatePerson, so a character outside the Basic Multilingual Plane
   * counts once, not twice.
   */
  static final int MAX_TIN_LENGTH = 100;
  /**
   * Inclusive lower bound: isBefore rejects only dates strictly earlier than this day.
   */
  static final LocalDate EARLIEST_BIRTH_DATE = LocalDate.of(1900, 1, 1);

  @Override
  public String getName() {
    return "Finland";
  }

  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.FI;
  }

  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.EUR;
  }

  @Override
  public MessageRefIdRules getMsgRefIDRule() {
    return MessageRefIdRules.CRS_FI;
  }

  /**
   * The account-holder and reporting-FI rules both delegate to getDocRefIDRule, so changing that
   * one method changes all three.
   */
  @Override
  public DocRefIdRules getAccountHolderDocRefIDRule() {
    return getDocRefIDRule();
  }

  @Override
  public DocRefIdRules getDocRefIDRule() {
    return DocRefIdRules.CRS_FI;
  }

  @Override
  public DocRefIdRules getReportingFIDocRefIDRule() {
    return getDocRefIDRule();
  }

  @Override
  public TinRules tinRule() {
    return TinRules.FI_TIN;
  }

  @Override
  public int getMaxFileSizeInMB() {
    return 100;
  }

  /**
   * These three flags switch on CorrMessageRefId handling for Finland; this class itself checks
   * its placement and its agreement with the DocSpecs below.
   */
  @Override
  public boolean requiresCorrMessageRefIdForCorrections() {
    return true;
  }

  @Override
  protected boolean allowsCorrMessageRefIdInMessageSpec() {
    return true;
  }

  @Override
  public boolean allowsCorrMessageRefIdInDocSpec() {
    return true;
  }

  @Override
  protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
    // With no MessageSpec nothing is reported here, not even the mandatory contact.
    if (Objects.nonNull(mSpec)) {
      // The Message Reference ID starts with the Business ID of the sender, followed by
      // four digits and a running number.
      String refID = mSpec.getMessageRefId();
      // The flag also guarantees refID is non-null, which the later startsWith call depends on,
      // and it keeps a malformed ID from drawing a second prefix error.
      boolean refIdFormat =
          Objects.nonNull(refID) && MESSAGE_REF_ID_PATTERN.matcher(refID).matches();
      if (!refIdFormat) {
        // A missing ID is printed as "null" by the string concatenation.
        errors.add(
            "Message reference ID "
                + refID
                + " has a wrong format, expected: "
                + MESSAGE_REF_ID_REGEX);
      }

      // The contact data (Vero technical instructions 6.1.1).
      validateContact(mSpec.getContact(), errors);

      // The sender of the return must be a valid Finnish Business ID whose hyphen check digit
      // matches - Ilmoitin.fi checks the Business ID and the Message Reference ID shall contain it
      // (Vero technical instructions p. 33).
      String sender = mSpec.getSendingCompanyIN();
      // Without a sender all three sender checks are skipped, including the comparison with the
      // reference ID prefix.
      if (!Objects.isNull(sender)) {
        // The chain reports only the first failure: the TIN rule format, then the check digit,
        // then the prefix. With sender "1234567-8", the ID "1234567-8-0001-1" passes, but
        // "7654321-0-0001-1" fails because it lacks the prefix "1234567-8-".
        if (!tinRule().isValid(sender)) {
          errors.add(
              "SendingCompany IN: "
                  + sender
                  + " is no valid Finnish Business ID, expected format: "
                  + tinRule().regEx());
        } else if (!TinRules.isFinnishBusinessId(sender)) {
          errors.add(
              "SendingCompany IN: "
                  + sender
                  + " is no valid Finnish Business ID - the check digit is wrong (Ilmoitin.fi checks"
                  + " the Business ID, Vero technical instructions p. 13/33).");
        } else if (refIdFormat && !refID.startsWith(sender + "-")) {
          errors.add(
              "The Business ID in the Message reference ID "
                  + refID
                  + " must be the same as the SendingCompany IN "
                  + sender
                  + " (Ilmoitin.fi check, Vero technical instructions p. 33).");
        }
      }

      // CorrMessageRefId - the Message Reference ID of the previous (corrected) return. Allowed
      // only in a correction (CRS702), only one per message and it must be in the format of the
      // message reference IDs (Vero technical instructions p. 14/33).
      Set<String> corrIds = nonBlank(mSpec.getCorrMessageRefId());
      // nonBlank trims, drops blanks and removes duplicates, so ["A", " A ", ""] becomes {"A"}.
      // The size check further down counts only distinct values.
      if (!corrIds.isEmpty()) {
        CrsMessageTypeIndicEnumType msgType = mSpec.getMessageTypeIndic();
        // A missing message type is not reported here; the IDs are then still format-checked.
        if (Objects.nonNull(msgType) && !CrsMessageTypeIndicEnumType.CRS_702.equals(msgType)) {
          errors.add(
              "The Corresponding Message Reference ID (CorrMessageRefId) is only allowed in a"
                  + " correction message (CRS702), found message type "
                  + msgType.value()
                  + " (Ilmoitin.fi check, Vero technical instructions p. 14/33).");
        }
        if (corrIds.size() > 1) {
          errors.add(
              "A correction must refer to exactly one previous message - found "
                  + corrIds.size()
                  + " different Corresponding Message Reference IDs (Vero technical instructions p."
                  + " 14).");
        }
        // Each distinct ID is checked on its own, so two malformed IDs give two errors.
        for (String corr : corrIds) {
          if (!MESSAGE_REF_ID_PATTERN.matcher(corr).matches()) {
            errors.add(
                "Corresponding Message Reference ID "
                    + corr
                    + " has a wrong format, expected: "
                    + MESSAGE_REF_ID_REGEX
                    + " (Ilmoitin.fi check, Vero technical instructions p. 14).");
          }
        }
      }
    }
  }

  // The MessageSpec Contact (6.1.1): semicolon-separated entries, each "Type,Name,PhoneNumber,
  // Email", at least one complete entry with the type Technical or Administrative.
  private static void validateContact(String contact, List<String> errors) {
    // Counts entries that added no error; at least one is needed to avoid the final
    // mandatory-contact error.
    int complete = 0;
    if (Objects.nonNull(contact)) {
      // split drops trailing empty strings. Blank entries are skipped but still use up an index,
      // so in "A;;B" the entry B is reported as entry 3, matching its position in the string.
      String[] entries = contact.split(";");
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].trim().isEmpty()) {
          continue;
        }
        // The -1 limit keeps trailing empty fields, so "Technical,Name,123456," gives four parts
        // with an empty e-mail rather than three parts.
        String[] parts = entries[i].split(",", -1);
        String where = "Contact entry " + (i + 1) + ": ";
        if (parts.length != 4) {
          errors.add(
              where
                  + "expected four parts 'Type, Name, Phone, Email' separated by ','"
                  + " (several contacts separated by ';'), found "
                  + parts.length
                  + " (Vero technical instructions 6.1.1).");
          continue;
        }
        // Snapshot of the shared list; if the size is unchanged after the field checks, this entry
        // counts as complete, whatever earlier entries added.
        int before = errors.size();
        String type = parts[0].trim();
        String name = parts[1].trim();
        String phone = parts[2].trim();
        String email = parts[3].trim();
        // Exact, case-sensitive comparison after trimming, so "technical" is rejected.
        if (!CONTACT_TYPE_TECHNICAL.equals(type) && !CONTACT_TYPE_ADMINISTRATIVE.equals(type)) {
          errors.add(
              where
                  + "the type must be '"
                  + CONTACT_TYPE_TECHNICAL
                  + "' or '"
                  + CONTACT_TYPE_ADMINISTRATIVE
                  + "' (Vero technical instructions 6.1.1).");
        }
        if (name.isEmpty() || name.length() > 200) {
          errors.add(
              where + "the name must have 1 to 200 characters (Vero technical instructions 6.1.1).");
        }
        if (!CONTACT_PHONE.matcher(phone).matches()) {
          errors.add(
              where
                  + "the phone number must be an international number with 6 to 15 digits and an"
                  + " optional leading '+', without spaces (Vero technical instructions 6.1.1).");
        }
        // The length test runs first, so overlong addresses skip the regex.
        if (email.length() > 254 || !CONTACT_EMAIL.matcher(email).matches()) {
          errors.add(
              where + "the e-mail address is not valid (Vero technical instructions 6.1.1).");
        }
        if (errors.size() == before) {
          complete++;
        }
      }
    }
    // Reached both for a null or empty contact and when every entry had errors; in the latter case
    // this message comes on top of the per-entry errors.
    if (complete == 0) {
      errors.add(
          "At least one complete contact 'Type, Name, Phone, Email' (Type '"
              + CONTACT_TYPE_TECHNICAL
              + "' or '"
              + CONTACT_TYPE_ADMINISTRATIVE
              + "') is mandatory for Finland (Vero technical instructions 6.1.1).");
    }
  }

  @Override
  protected boolean requiresReportingFiResCountryCode() {
    // The residence country code of the reporting FI is checked in validateManagedReportingFI.
    return false;
  }

  @Override
  protected void validateManagedReportingFI(
      CorrectableOrganisationPartyType repFI,
      boolean checkTIN,
      boolean checkDocRefIDs,
      List<String> errors) {
    if (Objects.nonNull(repFI)) {
      // Only the residence code at index 0 is compared; "FI".equals also covers a null result.
      String resCC = PartyAccess.residenceCountryCode(repFI, 0);
      if (!"FI".equals(resCC)) {
        errors.add("Reporting FI residence country code should be FI.");
      }

      // The IN of the reporting FI:
      //  - US GIIN issued by US - it must be a valid FATCA GIIN,
      //  - TIN issued by FI - it must be a Finnish Business ID with a correct check digit
      //    (Vero technical instructions p. 36).
      for (OrganisationINType inT : repFI.getIN()) {
        // Null IN entries are skipped without a message.
        if (Objects.isNull(inT)) {
          continue;
        }
        CountryCodeType isBy = inT.getIssuedBy();
        // A missing issuedBy fails both comparisons and is reported here.
        if (!CountryCodeType.US.equals(isBy) && !CountryCodeType.FI.equals(isBy)) {
          errors.add("Reporting FI IN Country of TIN issuer should be either US of FI");
        }
        String inType = inT.getINType();
        // An unknown or missing type skips the else branch, so the pairing and value checks run
        // only for "TIN" and "US GIIN".
        if (Objects.isNull(inType)
            || (!"TIN".equals(inType) && !"US GIIN".equals(inType))) {
          errors.add(
              "Reporting FI IN type allowed values are US GIIN, TIN (when a Business ID is being"
                  + " used)");
        } else {
          // Only one of the two conditions can be true, and each implies that isBy is non-null, so
          // isBy.value() is safe. With a null issuer neither applies and no pairing error is
          // added.
          if ((CountryCodeType.US.equals(isBy) && !"US GIIN".equals(inType))
              || (CountryCodeType.FI.equals(isBy) && !"TIN".equals(inType))) {
            errors.add(
                "Reporting FI IN: the IN type must be 'US GIIN' when issued by US and 'TIN' when"
                    + " issued by FI, found issuedBy "
                    + isBy.value()
                    + " with IN type '"
                    + inType
                    + "' (Ilmoitin.fi check, Vero technical instructions p. 36).");
          }
          // The value check follows the IN type, not the issuer. A "TIN" issued by US therefore
          // gets both the pairing error and the Business ID check.
          if ("TIN".equals(inType) && !TinRules.isFinnishBusinessId(inT.getValue())) {
            errors.add(
                "Reporting FI IN "
                    + inT.getValue()
                    + " with IN type 'TIN' must be a valid Finnish Business ID (format 1234567-8"
                    + " with a correct check digit; Vero technical instructions p. 36).");
          }
          if ("US GIIN".equals(inType) && !TinRules.FATCA_GIIN.isValid(inT.getValue())) {
            errors.add(
                "Reporting FI IN "
                    + inT.getValue()
                    + " with IN type 'US GIIN' is no valid GIIN (Ilmoitin.fi checks the format,"
                    + " Vero technical instructions p. 36).");
          }
        }
      }
    }
  }

  @Override
  protected void validateManaged(
      CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
    // A null document yields no errors.
    if (Objects.isNull(crsDoc)) {
      return;
    }

    // The return type and the corresponding message reference ID.
    MessageSpecType spec = crsDoc.getMessageSpec();
    // Without a MessageSpec the type is null and the ID set is empty, so the account-count rules
    // below do not fire.
    CrsMessageTypeIndicEnumType msgType = Objects.nonNull(spec) ? spec.getMessageTypeIndic() : null;
    Set<String> corrIds =
        Objects.nonNull(spec) ? nonBlank(spec.getCorrMessageRefId()) : new LinkedHashSet<>();
    // A reference is passed on only when exactly one distinct non-blank ID exists. With none or
    // several it stays null, and checkCorrMessageRefId then skips its equality comparison.
    String corrMessageRefId = corrIds.size() == 1 ? corrIds.iterator().next() : null;
    // The count covers every body and reporting group in the document.
    int accounts = ValidatorUtils.countAccountReports(crsDoc);

    // A nil return (CRS703) must not contain any account reports.
    if (CrsMessageTypeIndicEnumType.CRS_703.equals(msgType) && accounts > 0) {
      errors.add(
          "A nil return (CRS703) must not contain account reports, found "
              + accounts
              + " (Ilmoitin.fi check, Vero technical instructions p. 10/32).");
    }
    // A return with new data (CRS701) must contain at least one account report.
    if (CrsMessageTypeIndicEnumType.CRS_701.equals(msgType) && accounts == 0) {
      errors.add(
          "A return with new data (CRS701) must contain at least one account report - use CRS703"
              + " for a nil return (Ilmoitin.fi check, Vero technical instructions p. 32).");
    }

    // Collects the distinct DocTypeIndic values of all account reports across bodies, for the
    // mixed-type note after the loop.
    Set<OECDDocTypeIndicEnumType> accountDocTypes = new LinkedHashSet<>();
    for (CrsBodyType body : crsDoc.getCrsBody()) {
      // Findings recorded inside the body are attached to its location.
      try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
        if (Objects.isNull(body)) {
          continue;
        }

        CorrectableOrganisationPartyType fi = body.getReportingFI();
        if (Objects.nonNull(fi)) {
          // The CorrMessageRefId must be the same as the one in the MessageSpec.
          checkCorrMessageRefId(fi.getDocSpec(), corrMessageRefId, "Reporting FI", errors);
          DocSpecType ds = fi.getDocSpec();
          // An OECD0 reporting FI that carries either reference gets only a note; the mismatch
          // check above may add its own error for the same DocSpec.
          if (Objects.nonNull(ds) && OECDDocTypeIndicEnumType.OECD_0.equals(ds.getDocTypeIndic())
              && (!isNullOrEmptyOrOnlySpaces(ds.getCorrMessageRefId())
                  || !isNullOrEmptyOrOnlySpaces(ds.getCorrDocRefId()))) {
            errors.add(
                "Note: a Reporting FI resent unchanged (OECD0) should carry neither CorrMessageRefId"
                    + " nor CorrDocRefId (Vero technical instructions p. 11/38).");
          }
          // The name types of the Reporting FI.
          for (NameOrganisationType name : fi.getName()) {
            // A null name passes a null type, which checkNameType accepts.
            checkNameType(Objects.isNull(name) ? null : name.getNameType(), "Reporting FI", errors);
          }
        }

        for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
          if (Objects.isNull(grp)) {
            continue;
          }
          for (CorrectableAccountReportType acct : grp.getAccountReport()) {
            // Findings recorded inside the account report are attached to its location.
            try (FindingRecorder.Scope accountScope = findings.enter(accountLocation(acct))) {
              if (Objects.isNull(acct)) {
                continue;
              }
              // Label reused in every message about this account and its persons.
              String what = "account " + crsUtils.getAcctHoldAccountNumber(acct);
              // The CorrMessageRefId must be the same as the one in the MessageSpec.
              checkCorrMessageRefId(acct.getDocSpec(), corrMessageRefId, what, errors);
              if (Objects.nonNull(acct.getDocSpec())
                  && Objects.nonNull(acct.getDocSpec().getDocTypeIndic())) {
                accountDocTypes.add(acct.getDocSpec().getDocTypeIndic());
              }
              // Runs after the DocSpec checks, inside the account scope.
              validateAccount(acct, what, errors);
            }
          }
        }
      }
    }

    // The DocTypeIndic of the account reports in one message - a message with both
    // corrections (OECD2) and deletions (OECD3) is a note for the user.
    if (accountDocTypes.contains(OECDDocTypeIndicEnumType.OECD_2)
        && accountDocTypes.contains(OECDDocTypeIndicEnumType.OECD_3)) {
      // Fires only for the OECD2 and OECD3 pair collected across the whole message; for example, a
      // message mixing OECD1 with OECD2 is not reported.
      errors.add(
          "Note: a correction return may contain only account reports with the same DocTypeIndic -"
              + " found corrections (OECD2) and deletions (OECD3) in one message (Vero technical"
              + " instructions p. 11).");
    }

    // The apostrophe ' among the characters that Ilmoitin.fi rejects (Vero technical instructions
    // p. 32) - the TAXFI export writes it as &apos; (Vero technical instructions p. 10); leaving it
    // out is the cleaner variant.
    walkCharacterValuesLocated(
        crsDoc,
        (value, element, path, reference) -> {
          // One note for each visited value containing an apostrophe. The Document Reference ID is
          // appended only when the walk supplies a non-blank one.
          if (value.indexOf('\'') >= 0) {
            errors.add(
                "Note: the apostrophe (') appears in the list of characters Ilmoitin.fi rejects"
                    + " (Vero technical instructions p. 32); the TAXFI export writes it as &apos;"
                    + " (p. 10). Consider leaving it out. Element: "
                    + element
                    + ", path: "
                    + path
                    + (isNullOrEmptyOrOnlySpaces(reference)
                        ? ""
                        : ", Document Reference ID: " + reference));
          }
          return null;
        });
  }

  private static void checkCorrMessageRefId(
      DocSpecType ds, String messageSpecCorr, String what, List<String> errors) {
    // A missing DocSpec is not checked here.
    if (Objects.isNull(ds)) {
      return;
    }
    OECDDocTypeIndicEnumType type = ds.getDocTypeIndic();
    // Only corrections (OECD2) and deletions (OECD3) must carry the reference. Other types may
    // carry one, which is then still compared with the message value.
    boolean correction =
        OECDDocTypeIndicEnumType.OECD_2.equals(type) || OECDDocTypeIndicEnumType.OECD_3.equals(type);
    String corr = ds.getCorrMessageRefId();
    // When correction is true, type is non-null, so type.value() cannot fail.
    if (correction && isNullOrEmptyOrOnlySpaces(corr)) {
      errors.add(
          "The DocSpec of "
              + what
              + " ("
              + type.value()
              + ") must contain the Corresponding Message Reference ID (CorrMessageRefId) of the"
              + " corrected message (Ilmoitin.fi check, Vero technical instructions p. 30/33).");
    } else if (!isNullOrEmptyOrOnlySpaces(corr)
        && Objects.nonNull(messageSpecCorr)
        && !messageSpecCorr.equals(corr.trim())) {
      // The DocSpec value is trimmed before comparing, and the message value was already trimmed
      // by nonBlank, so " 1234567-8-0001-1 " matches "1234567-8-0001-1".
      errors.add(
          "The Corresponding Message Reference ID in the DocSpec of "
              + what
              + " ("
              + corr
              + ") differs from the one in the Message Spec ("
              + messageSpecCorr
              + ") - it must be the same for all structures (Vero technical instructions p. 11).");
    }
  }

  /**
   * The caller passes only non-null reports; what is the label built from the account number.
   */
  private void validateAccount(
      CorrectableAccountReportType acct, String what, List<String> errors) {
    // The account holder.
    AccountHolderType holder = acct.getAccountHolder();
    if (Objects.nonNull(holder)) {
      // Individual and organisation are checked independently, so a holder carrying both gets both
      // sets of checks.
      PersonPartyType individual = holder.getIndividual();
      if (Objects.nonNull(individual)) {
        validatePerson(individual, "account holder of " + what, errors);
        // Ilmoitin.fi requires the date of birth of a person with a self certification
        // (Self-Certification CRS972).
        if (CrsSelfCertEnumType.CRS_901.equals(holder.getSelfCert())
            && Objects.isNull(ValidatorUtils.birthDate(individual))) {
          // Applies only when the self-certification value is CRS_901 and no birth date is found;
          // other values leave the date optional.
          errors.add(
              "The date of birth of the account holder of "
                  + what
                  + " is mandatory when a self-certification was provided (Self-Certification CRS972)"
                  + " (Ilmoitin.fi check, Vero technical instructions p. 34).");
        }
      }
      OrganisationPartyType organisation = holder.getOrganisation();
      if (Objects.nonNull(organisation)) {
        for (NameOrganisationType name : organisation.getName()) {
          checkNameType(
              Objects.isNull(name) ? null : name.getNameType(), "account holder of " + what, errors);
        }
        for (OrganisationINType in : organisation.getIN()) {
          if (Objects.nonNull(in)) {
            // Organisation INs go only through the dummy and issuedBy rule; unlike person TINs,
            // they get no length check.
            checkDummyAndIssuedBy(in.getValue(), in.getIssuedBy(), "IN of the account holder of " + what, errors);
          }
        }
      }
    }

    // The controlling persons.
    for (ControllingPersonType cp : acct.getControllingPerson()) {
      // Each controlling person, null included, gets its own scope nested in the account scope.
      try (FindingRecorder.Scope controllingScope =
          findings.enter(controllingPersonLocation(acct, cp))) {
        // Persons without an individual part are skipped.
        if (Objects.nonNull(cp) && Objects.nonNull(cp.getIndividual())) {
          validatePerson(cp.getIndividual(), "controlling person of " + what, errors);
        }
      }
    }

    // The account balance needs two decimals in Ilmoitin.fi (Vero technical instructions p. 25/37).
    if (Objects.nonNull(acct.getAccountBalance())
        && Objects.nonNull(acct.getAccountBalance().getValue())
        && significantDecimals(acct.getAccountBalance().getValue()) > 2) {
      // significantDecimals ignores trailing zeros, so 100.50 counts as one decimal and passes,
      // while 100.505 counts three and fails. Whole numbers pass too.
      errors.add(
          "The account balance of "
              + what
              + " must be given with two decimals, found "
              + acct.getAccountBalance().getValue().toPlainString()
              + " (Ilmoitin.fi check, Vero technical instructions p. 25/37).");
    }
  }

  /**
   * Shared by account holders and controlling persons; who names the role in the messages.
   */
  private static void validatePerson(PersonPartyType person, String who, List<String> errors) {
    for (NamePersonType name : person.getName()) {
      checkNameType(Objects.isNull(name) ? null : name.getNameType(), who, errors);
    }
    for (TINType tin : person.getTIN()) {
      if (Objects.isNull(tin)) {
        continue;
      }
      // The dummy and issuedBy rule runs before the length check, so a TIN can draw both messages.
      checkDummyAndIssuedBy(tin.getValue(), tin.getIssuedBy(), "TIN of the " + who, errors);
      // The maximum TIN length of the Ilmoitin.fi (Vero technical instructions p. 36).
      if (Objects.nonNull(tin.getValue())
          && tin.getValue().codePointCount(0, tin.getValue().length()) > MAX_TIN_LENGTH) {
        errors.add(
            "The TIN of the "
                + who
                + " has more than "
                + MAX_TIN_LENGTH
                + " characters (Ilmoitin.fi check, Vero technical instructions p. 36).");
      }
    }
    // Ilmoitin.fi accepts the date of birth between 1900 and the last day of the current year
    // (Vero technical instructions p. 35).
    LocalDate birth = ValidatorUtils.birthDate(person);
    // A missing birth date is not reported here; the self-certification rule in validateAccount
    // covers that case.
    if (Objects.nonNull(birth)) {
      // The upper bound comes from the system clock: any date up to 31 December of the current
      // year passes, and the first day of the next year fails. The result therefore depends on the
      // year in which the check runs.
      LocalDate latest = LocalDate.of(LocalDate.now().getYear(), 12, 31);
      if (birth.isBefore(EARLIEST_BIRTH_DATE) || birth.isAfter(latest)) {
        errors.add(
            "The date of birth "
                + birth
                + " of the "
                + who
                + " must lie between "
                + EARLIEST_BIRTH_DATE
                + " and "
                + latest
                + " (Ilmoitin.fi check, Vero technical instructions p. 35).");
      }
    }
  }

  // Only the name types OECD207 and OECD201 pass (Vero technical instructions p. 35).
  private static void checkNameType(
      ch.section11.tr.crs3.OECDNameTypeEnumType nameType, String who, List<String> errors) {
    // A missing name type is accepted; any value other than OECD_207 and OECD_201 is reported.
    if (Objects.nonNull(nameType) && !ch.section11.tr.crs3.OECDNameTypeEnumType.OECD_207.equals(nameType)
            && !ch.section11.tr.crs3.OECDNameTypeEnumType.OECD_201.equals(nameType)) {
      errors.add(
          "Name type "
              + nameType.value()
              + " of the "
              + who
              + " is not accepted - the only permissible value is OECD207 (Ilmoitin.fi check, Vero"
              + " technical instructions p. 35).");
    }
  }

  // Dummy TIN 000000000 - it shall be given without the issuedBy attribute. Any other value
  // needs a country of issue (Vero technical instructions p. 35, p. 20).
  private static void checkDummyAndIssuedBy(
      String value, CountryCodeType issuedBy, String what, List<String> errors) {
    // A null or blank value is ignored entirely, so it needs no issuedBy.
    if (isNullOrEmptyOrOnlySpaces(value)) {
      return;
    }
    // Trimmed comparison, so " 000000000 " counts as the dummy.
    boolean dummy = DUMMY_TIN.equals(value.trim());
    if (dummy && Objects.nonNull(issuedBy)) {
      errors.add(
          "The "
              + what
              + " is the dummy value "
              + DUMMY_TIN
              + " - the issuedBy attribute must then be left out (Ilmoitin.fi check, Vero technical"
              + " instructions p. 20/35).");
    } else if (!dummy && Objects.isNull(issuedBy)) {
      errors.add(
          "The "
              + what
              + " needs the issuedBy attribute (country of issue) unless it is the dummy value "
              + DUMMY_TIN
              + " (Ilmoitin.fi check, Vero technical instructions p. 20/35).");
    }
  }

  /** Number of the significant decimals after stripping the trailing zeros (1.20 counts as 1). */
  private static int significantDecimals(BigDecimal value) {
    // stripTrailingZeros can leave a negative scale (100 becomes 1E+2 with scale -2), so the max
    // clamps whole numbers to 0. 1.20 becomes 1.2, giving 1.
    BigDecimal stripped = value.stripTrailingZeros();
    return Math.max(0, stripped.scale());
  }

  /**
   * Null gives an empty set. Values are trimmed, null and blank entries dropped, and duplicates
   * collapsed after trimming, in first-seen order; the loop iterates over a copy of the list.
   */
  private static Set<String> nonBlank(List<String> values) {
    Set<String> retVal = new LinkedHashSet<>();
    if (Objects.isNull(values)) {
      return retVal;
    }
    for (String value : new ArrayList<>(values)) {
      if (!isNullOrEmptyOrOnlySpaces(value)) {
        retVal.add(value.trim());
      }
    }
    return retVal;
  }
}
