/*
 * Checks a parsed CRS message (CRSOECD) against OECD CRS rules and adds one readable message per
 * violation to a caller-supplied error list. isValid drives a run: it resets the per-run DocRefId
 * set, starts the CorrDocRefId collection and the findings recorder, then walks the Message Spec
 * and each CRS body, from the Reporting FI and reporting groups down to account reports, holders,
 * controlling persons, names, addresses and payments, and finally applies message-wide correction
 * rules. The walk enters nested FindingLocation scopes, so findings carry their Reporting FI,
 * account or account part as context. Most checks end by calling an empty validateManaged* hook,
 * and overridable boolean switches such as requiresReportingFiIN or allowsMessageCancellation
 * change the defaults. seenDocRefIds and the CorrDocRefId collection are instance state that
 * exists only between the start and the finally block of isValid, so overlapping runs on one
 * instance would share it.
 */
package ch.section11.tr.crs.validators;

import ch.section11.annotations.Migrated;
import ch.section11.annotations.NotMigrated;
import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CorrectablePoolReportType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.OECDNameTypeEnumType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.apache.commons.validator.routines.IBANValidator;
import org.apache.commons.validator.routines.checkdigit.ISINCheckDigit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common service for CRS validations.
 */
public abstract class AbstractBaseCRSValidator extends AbstractBaseValidator<CRSOECD, CurrCodeType, CountryCodeType>
  implements CRSValidator
{
  protected static final Logger logger = LoggerFactory.getLogger(AbstractBaseCRSValidator.class);

  /**
   * Per-instance helper that turns Reporting FIs, organisations, individuals and accounts into the
   * display names and account numbers used inside the error texts.
   */
  protected CrsUtils crsUtils = new CrsUtils();

  // DocRefIds seen during the current validation run (null outside of isValid()).
  private Set<String> seenDocRefIds;

  /**
   * Added by validateMessageSpec when a CorrMessageRefId is present in the Message Spec and
   * neither allowsCorrMessageRefIdInMessageSpec nor the CRS702 cancellation exception applies.
   */
  public static final String CORR_MESSAGE_REF_ID_IN_MESSAGE_SPEC =
     "The Corresponding Message Reference ID (CorrMessageRefId) is not allowed in the Message Spec " +
        "for CRS (OECD status message 80007). A correction message has its own MessageRefId; the " +
        "corrected records are referenced by their CorrDocRefId." ;
  /**
   * Ends in ": " because validateDocSpec appends the element ID (Reporting FI name or account
   * number) of the offending DocSpec.
   */
  public static final String CORR_MESSAGE_REF_ID_IN_DOC_SPEC =
     "The Corresponding Message Reference ID (CorrMessageRefId) is not allowed in the Doc Spec " +
        "for CRS (OECD status message 80006): " ;
  /**
   * Used only for DocTypeIndic OECD1 and OECD11; the element ID is appended the same way as for
   * the DocSpec constant above.
   */
  public static final String CORR_DOC_REF_ID_FOR_NEW_DATA =
     "An element with new data (OECD1/OECD11) must not contain a Corresponding Document Reference " +
        "ID (OECD status message 80004): " ;
  /**
   * validateCorrectionProcess appends the Reporting FI name and the account number, and attaches
   * the message to the account rather than to the deleted Reporting FI.
   */
  public static final String DELETE_REPORTING_FI =
     "The Reporting FI cannot be deleted without deleting all related account reports " +
        "(OECD status message 80009)" ;
  /**
   * Raised per CRS body whose Reporting FI is OECD0 and has no account report, unless the file is
   * an accepted message cancellation.
   */
  public static final String RESENT_REPORTING_FI_WITHOUT_ACCOUNT =
     "A resent Reporting FI (OECD0) in a correction message requires at least one corrected or " +
        "deleted account report (OECD2/OECD3) - OECD CRS User Guide, combinations of DocTypeIndic " +
        "in a correction message; status message 60015" ;
  /**
   * validateCorrectionProcess appends the number of account reports found and the validator's
   * name, e.g. "...: 3 account report(s) found (required by X)."
   */
  public static final String MESSAGE_CANCELLATION_WITH_ACCOUNTS =
     "A cancellation of complete messages (message type CRS702 with the Corresponding Message " +
        "Reference ID in the Message Spec) must not contain account reports - it contains only the " +
        "Reporting FI (OECD0) of the cancelled message. To correct or delete single accounts, send " +
        "a correction message without CorrMessageRefId in the Message Spec: " ;
  /**
   * Raised at most once per message, at the MESSAGE location, as soon as both a test and a
   * production DocTypeIndic were seen anywhere in the file.
   */
  public static final String TEST_AND_PRODUCTION_MIXED =
     "The message mixes test data (OECD10-OECD13) and production data (OECD0-OECD3). A file must " +
        "contain either test records or production records only (OECD status messages 50010/50011)." ;
  public static final String POOL_REPORT_NOT_ALLOWED =
     "Pool Report element is not allowed for CRS (OECD status message 60010)." ;
  /**
   * validateCrsBodyContent appends the number of reporting groups and the Reporting FI name, e.g.
   * "found: 2 (Reporting FI: Bank A)."
   */
  public static final String REPORTING_GROUP_REPEATED =
     "The Reporting Group cannot be repeated - only one ReportingGroup per CRS Body is allowed " +
        "(OECD status message 60007), found: " ;
  /**
   * Followed by the organisation name, or by the person's first and last name joined with a space
   * and trimmed.
   */
  public static final String NAME_TYPE_OECD201 =
     "Name type OECD201 (SMFAliasOrOther) is not used for CRS (OECD status message 60004): " ;
  /**
   * Checked in validateMessageSpec only while allowsTotalUpdateMessage() returns false;
   * validateDocSpec still treats CRS708 like CRS701 when checking DocTypeIndic.
   */
  public static final String MESSAGE_TYPE_CRS708_NOT_ALLOWED =
     "Message type CRS708 (total update of a previous report) exists only in the domestic schema " +
        "of Uruguay (DGI) and is not allowed in an OECD CRS message. Use CRS701, CRS702 or CRS703." ;

  /**
   * Each validateManaged* method below is an empty hook; the matching public check calls it after
   * its own rules, inside the finding scope already entered, so checks added by a subclass
   * override are recorded against the same location.
   */
  protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  /**
   * Called by validateCRSBodyList inside the MESSAGE scope, also when the body list is null, so an
   * override must accept a null list.
   */
  protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors)
  {
  }

  protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  /**
   * Receives the same element ID that the base DocSpec messages use, so an override can name the
   * Reporting FI or account in its own texts.
   */
  protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors)
  {
  }

  /**
   * Called only when the balance element exists; a missing balance is reported by
   * validateAccountBalance without reaching this hook.
   */
  protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors)
  {
  }

  protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors)
  {
  }

  protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  /**
   * Called for controlling persons only; account holders who are individuals reach
   * validateManagedIndividual instead.
   */
  protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
  }

  protected void validateManagedPersonName(NamePersonType name, List<String> errors)
  {
  }

  protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors)
  {
  }

  protected void validateManagedAddress(AddressType address, List<String> errors)
  {
  }

  protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors)
  {
  }


  // Location builders

  /** Location of the given Reporting FI. */
  protected FindingLocation reportingFiLocation(CorrectableOrganisationPartyType repFI)
  {
    // A Reporting FI without a DocSpec still gets a location, with a null DocRefId.
    String docRefId = (Objects.nonNull(repFI) && Objects.nonNull(repFI.getDocSpec()))
                         ? repFI.getDocSpec().getDocRefId()
                         : null;

    // The FI's DocRefId fills both the element DocRefId and the Reporting FI DocRefId, so findings
    // on the FI itself and findings nested below it share the same Reporting FI key.
    return FindingLocation.of(FindingKind.REPORTING_FI)
                          .withDocRefId(docRefId)
                          .withReportingFiDocRefId(docRefId)
                          .withSubject(repFI);
  }

  /** Location of the given account report. */
  protected FindingLocation accountLocation(CorrectableAccountReportType acctRep)
  {
    // Null in, null out; accountPartLocation, controllingPersonLocation and paymentLocation pass
    // this null on instead of building a partial location.
    if (Objects.isNull(acctRep)) { return null; }

    // DocRefId and account number each fall back to null when the DocSpec or the account number
    // element is absent.
    return locationOf(FindingKind.ACCOUNT_REPORT,
                      Objects.nonNull(acctRep.getDocSpec()) ? acctRep.getDocSpec().getDocRefId() : null)
              .withAccountNumber(Objects.nonNull(acctRep.getAccountNumber()) ? acctRep.getAccountNumber().getValue() : null)
              .withSubject(acctRep);
  }

  /** Location inside an account report, e.g. a controlling person or a payment. */
  protected FindingLocation accountPartLocation(CorrectableAccountReportType acctRep, FindingKind kind, int index)
  {
    FindingLocation account = accountLocation(acctRep);
    // The part location keeps the account's DocRefId and number and adds the part kind and its
    // position, e.g. the third payment gives PAYMENT with index 2.
    return Objects.nonNull(account) ? account.within(kind).withIndex(index) : null;
  }

  /** Location of the given CRS body (Reporting FI and FI DocRefId). */
  protected FindingLocation crsBodyLocation(CrsBodyType body)
  {
    // The body has no location of its own; its findings are filed under its Reporting FI.
    return Objects.isNull(body) ? null : reportingFiLocation(body.getReportingFI());
  }

  /** Location of the given controlling person (with index). */
  protected FindingLocation controllingPersonLocation(CorrectableAccountReportType acctRep, ControllingPersonType cp)
  {
    // The index is the controlling person's position in this account's own list, found by object
    // identity.
    return Objects.isNull(acctRep) ? null
                                   : accountPartLocation(acctRep, FindingKind.CONTROLLING_PERSON,
                                                         indexOf(acctRep.getControllingPerson(), cp));
  }

  /** Location of the given payment (with index). */
  protected FindingLocation paymentLocation(CorrectableAccountReportType acctRep, PaymentType payment)
  {
    return Objects.isNull(acctRep) ? null
                                   : accountPartLocation(acctRep, FindingKind.PAYMENT,
                                                         indexOf(acctRep.getPayment(), payment));
  }

  /** Index of the given (identity compared) element in the list, -1 if absent or unknown. */
  private static int indexOf(List<?> list, Object item)
  {
    // A null list and an element not found both yield -1.
    if (Objects.isNull(list)) { return -1; }
    for (int i = 0; i < list.size(); i++)
    {
      // Compares references, not equals(): two controlling persons with identical content are told
      // apart, and a copy of an element is reported as absent (-1).
      if (list.get(i) == item) { return i; }
    }
    return -1;
  }

  /** Location of the given organisation found inside the report, e.g. a sponsor or an intermediary. */
  protected FindingLocation organisationLocation(FindingKind kind, CorrectableOrganisationPartyType orga)
  {
    // Unlike accountLocation this never returns null; with a null organisation the DocRefId and
    // the subject are both null.
    return locationOf(kind, Objects.nonNull(orga) && Objects.nonNull(orga.getDocSpec()) ? orga.getDocSpec().getDocRefId() : null)
              .withSubject(orga);
  }

  /**
   * Fixed value -1 for this class; subclasses may override it.
   */
  @Override
  public int getMaxFileSizeInMB() { return -1; }

  @Override
  public int getMaxAccountHolder() { return -1; }


  @Override
  @Migrated
  public void validateMessageSpec(MessageSpecType msgSpec, List<String> errors)
  {
    // Every message below, including the "no header" one, is recorded under the MESSAGE_SPEC
    // location; the scope is closed when the block ends, also on an exception.
    try (var scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE_SPEC)))
    {
      // With no Message Spec only this one error is added and the managed hook is skipped.
      if (Objects.isNull(msgSpec))
      {
        errors.add("No message specification header generated." );
      }
      else
      {
        if (isNullOrEmpty(msgSpec.getMessageRefId()))
        {
          errors.add("Missing message reference ID." );
        }

        if (isNullOrEmpty(msgSpec.getTransmittingCountry()))
        {
          errors.add("Transmitting Country Code is missing." );
        }

        if (isNullOrEmpty(msgSpec.getReceivingCountry()))
        {
          errors.add("Receiving Country Code is missing." );
        }

        if (isNullOrEmpty(msgSpec.getReportingPeriod()))
        {
          errors.add("Reporting Period is missing." );
        }

        // Checked for null rather than emptiness because the indicator is an enum, not a string.
        if (msgSpec.getMessageTypeIndic() == null)
        {
          errors.add("Missing Message Type." );
        }

        if (isNullOrEmpty(msgSpec.getSendingCompanyIN()))
        {
          errors.add("Missing Sending Company IN." );
        }

        // The CorrMessageRefId is accepted when the validator allows it in the Message Spec, or
        // when cancellations are allowed and the message type is CRS702; hasCorrMessageRefId
        // ignores blank entries, so a list holding only "" or " " raises nothing.
        if (!allowsCorrMessageRefIdInMessageSpec() && hasCorrMessageRefId(msgSpec.getCorrMessageRefId()) &&
            !(allowsMessageCancellation() && CrsMessageTypeIndicEnumType.CRS_702.equals(msgSpec.getMessageTypeIndic())))
        {
          // The Corresponding Message Reference ID belongs in the DocSpec of the corrected records,
          // the MessageSpec must only contain the message's own MessageRefId (OECD status message
          // 80007), unless message cancellations are allowed (see allowsMessageCancellation()).
          errors.add(CORR_MESSAGE_REF_ID_IN_MESSAGE_SPEC);
        }

        // Only the enum value is checked here; the DocTypeIndic rules for CRS708 are applied later
        // in validateDocSpec.
        if (CrsMessageTypeIndicEnumType.CRS_708.equals(msgSpec.getMessageTypeIndic()) && !allowsTotalUpdateMessage())
        {
          // CRS708 (total update of a previous report) is not an OECD CRS message type.
          errors.add(MESSAGE_TYPE_CRS708_NOT_ALLOWED);
        }

        // Runs only when the Message Spec exists, after all base checks of the header.
        validateManagedMessageSpec(msgSpec, errors);
      }
    }
  }

  @Override
  @NotMigrated
  public void validateCRSBodyList(List<CrsBodyType> crsBodyList, CrsMessageTypeIndicEnumType msgType, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // Each body enters its own Reporting FI scope inside validateCrsBody, so nothing here needs a
    // location.
    if (Objects.nonNull(crsBodyList))
    {
      for (CrsBodyType crsBodyType : crsBodyList)
      {
        validateCrsBody(crsBodyType, msgType, checkTIN, checkDocRefIDs, errors);
      }
    }

    // The managed list hook runs in the MESSAGE scope, since it may judge the bodies as a whole.
    try (var scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE)))
    {
      validateManagedCRSBodyList(crsBodyList, checkTIN, checkDocRefIDs, errors);
    }
  }

  @Override
  @Migrated
  public void validateReportingFI(CorrectableOrganisationPartyType repFI, CrsMessageTypeIndicEnumType msgType,
                                  boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // A missing Reporting FI is silently skipped here; the body checks report nothing about it
    // either.
    if (Objects.isNull(repFI)) { return; }

    // A null list is replaced by a local one so the checks can run; the messages then stay inside
    // this call.
    if (Objects.isNull(errors)) { errors = new ArrayList<>(); }

    // All FI messages, including those from validateDocSpec, name and address checks, are recorded
    // under the FI location.
    try (var scope = findings.enter(reportingFiLocation(repFI)))
    {
      DocSpecType docSpec = repFI.getDocSpec();
      String docRefID = "";
      // Size on entry, compared at the end through countErrors so the trailing DocRefId line is
      // added only when this FI produced messages.
      int errCnt = errors.size();

      if (Objects.isNull(docSpec))
      {
        errors.add("DocSpecType element is missing for Reporting FI: "
           + crsUtils.getReportingFiName(repFI));
      }
      else
      {
        // The last argument true marks the DocSpec as the Reporting FI's, which is the only place
        // OECD0 (resent data) is accepted.
        validateDocSpec(docSpec, errors, msgType, crsUtils.getReportingFiName(repFI), checkTIN, checkDocRefIDs, true);
        // Stays "" when the DocSpec is missing, so the closing DocRefId line and the address
        // message end with an empty ID.
        docRefID = docSpec.getDocRefId();
      }

      // The missing-name error is added first; the loop below then checks each name entry for
      // value and OECD201 type.
      List<NameOrganisationType> nameList = repFI.getName();
      if (Objects.isNull(nameList) || nameList.isEmpty())
      {
        errors.add("Reporting FI without name found.");
      }
      for (NameOrganisationType nameOrganisationType : nameList)
      {
        validateOrgaName(nameOrganisationType, errors);
      }

      // Each address is checked with the organisation name as context, so messages say which FI
      // the address belongs to.
      List<AddressType> addressList = repFI.getAddress();
      if (Objects.isNull(addressList) || addressList.isEmpty())
      {
        errors.add("Reporting FI without address: " + crsUtils.getOrganisationName(repFI)
           + ": " + docRefID);
      }
      for (AddressType addressType : addressList)
      {
        validateAddress(addressType, errors, crsUtils.getOrganisationName(repFI));
      }

      // hasResCountryCode accepts the FI as soon as one non-null country code is present.
      if (requiresReportingFiResCountryCode() && !hasResCountryCode(repFI))
      {
        // The residence country code of the Reporting FI should be reported
        // (OECD CRS User Guide: (Optional) Mandatory, status message 60013).
        errors.add("Reporting FI without residence country code: "
           + crsUtils.getReportingFiName(repFI)
           + " - ResCountryCode should be provided (OECD CRS User Guide: (Optional) Mandatory, status message 60013).");
      }

      // An IN entry counts only when it is non-null and its value has a non-space character; an IN
      // list of only blank values still raises this error.
      if (requiresReportingFiIN() && !hasIdentificationNumber(repFI))
      {
        // The identification number of the Reporting FI should be reported
        // (OECD CRS User Guide: (Optional) Mandatory).
        errors.add("Reporting FI without identification number: "
           + crsUtils.getReportingFiName(repFI)
           + " - the IN should be provided (OECD CRS User Guide: (Optional) Mandatory).");
      }

      // Runs before the error count so messages from an overriding hook also trigger the DocRefId
      // line.
      validateManagedReportingFI(repFI, checkTIN, checkDocRefIDs, errors);

      // Adds a final line naming the FI's DocRefId whenever this FI caused any message, e.g.
      // "Document Reference ID of erroneous reporting FI: DE2024-FI-1".
      if (countErrors(errors, errCnt) > 0)
      {
        errors.add("Document Reference ID of erroneous reporting FI: " + docRefID);
      }
    }
  }

  /**
   * Indicates if the residence country code of the Reporting FI must be reported.
   * Can be switched off where the field is voluntary.
   */
  protected boolean requiresReportingFiResCountryCode() { return true; }

  /**
   * Indicates if the identification number must be reported for the Reporting FI.
   * Can be switched off where the field is voluntary.
   */
  protected boolean requiresReportingFiIN() { return true; }

  /**
   * Helper for requiresReportingFiIN; returns on the first usable IN.
   */
  private boolean hasIdentificationNumber(CorrectableOrganisationPartyType repFI)
  {
    List<OrganisationINType> inList = repFI.getIN();
    if (Objects.isNull(inList)) { return false; }

    for (OrganisationINType in : inList)
    {
      // Null entries and entries whose value is empty or only spaces are skipped.
      if (Objects.nonNull(in) && !isNullOrEmptyOrOnlySpaces(in.getValue()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A present but empty list, or a list holding only null entries, counts as having no residence
   * country code.
   */
  private boolean hasResCountryCode(CorrectableOrganisationPartyType repFI)
  {
    List<CountryCodeType> resCountryList = repFI.getResCountryCode();
    if (Objects.isNull(resCountryList)) { return false; }

    for (CountryCodeType cc : resCountryList)
    {
      // Any non-null entry is enough; the code value itself is not checked.
      if (Objects.nonNull(cc)) { return true; }
    }
    return false;
  }

  @Override
  @NotMigrated
  public void validateReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, CrsMessageTypeIndicEnumType msgType,
                                         boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    if (Objects.nonNull(repGrpList))
    {
      // An index loop rather than for-each, so the position i can be used for the group's
      // location.
      for (int i = 0; i < repGrpList.size(); i++)
      {
        // Location of the i-th reporting group.
        try (var scope = findings.enter(reportingGroupLocation(i)))
        {
          // Each group's messages, including those of its account reports, are recorded under that
          // group's location.
          validateReportingGroup(repGrpList.get(i), msgType, checkTIN, checkDocRefIDs, errors);
        }
      }
    }

    // Called also when the list is null, outside any group scope.
    validateManagedReportingGroupList(repGrpList, checkTIN, checkDocRefIDs, errors);
  }

  @Override
  @NotMigrated
  public void validateReportingGroup(CrsBodyType.ReportingGroup repGroup, CrsMessageTypeIndicEnumType msgType,
                                     boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // A null group is skipped without a message.
    if (Objects.isNull(repGroup)) { return; }

    // A sponsor is flagged once per group, at the sponsor's own location built from its DocSpec.
    if (Objects.nonNull(repGroup.getSponsor()))
    {
      reportAt(errors, "Sponsor element is not allowed for CRS",
               organisationLocation(FindingKind.SPONSOR, repGroup.getSponsor()));
    }

    if (Objects.nonNull(repGroup.getIntermediary()))
    {
      reportAt(errors, "Intermediary element is not allowed for CRS",
               organisationLocation(FindingKind.INTERMEDIARY, repGroup.getIntermediary()));
    }

    // Only the first pool report gives the location, and one message is added however many pool
    // reports the group holds.
    if (Objects.nonNull(repGroup.getPoolReport()) && !repGroup.getPoolReport().isEmpty())
    {
      // The first pool report's DocRefId is used when it and its DocSpec exist; otherwise the
      // location is built with a null DocRefId.
      try (var scope = findings.enter(locationOf(FindingKind.POOL_REPORT,
                           (Objects.nonNull(repGroup.getPoolReport().get(0)) && Objects.nonNull(repGroup.getPoolReport().get(0).getDocSpec()))
                                ? repGroup.getPoolReport().get(0).getDocSpec().getDocRefId()
                                : null)
                        .withIndex(0)
                        .withSubject(repGroup.getPoolReport().get(0))))
      {
        errors.add(POOL_REPORT_NOT_ALLOWED);
      }
    }

    // Account reports are validated even when the group also had a forbidden sponsor, intermediary
    // or pool report, so all problems appear in one run.
    validateAccountReportList(repGroup.getAccountReport(), msgType, checkTIN, checkDocRefIDs, errors);

    validateManagedReportingGroup(repGroup, checkTIN, checkDocRefIDs, errors);
  }

  @Override
  @NotMigrated
  public void validateAccountReportList(List<CorrectableAccountReportType> accRepList, CrsMessageTypeIndicEnumType msgType,
                                        boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // The managed hook is called only for a non-null list, unlike the reporting group list hook.
    if (Objects.nonNull(accRepList))
    {
      for (CorrectableAccountReportType cAccRep : accRepList)
      {
        validateAccountReport(cAccRep, msgType, checkTIN, checkDocRefIDs, errors);
      }

      validateManagedAccountReportList(accRepList, checkTIN, checkDocRefIDs, errors);
    }
  }

  @Override
  @Migrated
  public void validateAccountNumber(FIAccountNumberType accNumber, List<String> errors)
  {
    if (Objects.nonNull(accNumber))
    {
      // OECD601 values must be IBANs; a failing number is echoed in the message, e.g. "XY00 1234
      // is not a valid IBAN".
      if (AcctNumberTypeEnumType.OECD_601.equals(accNumber.getAcctNumberType()))
      {
        // Uses the shared default IBANValidator from Apache Commons Validator, which checks the
        // country format and the check digits.
        IBANValidator ibanv = IBANValidator.getInstance();
        if (!ibanv.isValid(accNumber.getValue()))
        {
          errors.add(accNumber.getValue() + " is not a valid IBAN" );
        }
      }
      // OECD603 values must pass the ISIN check digit of Apache Commons Validator; other account
      // number types get no format check here.
      if (AcctNumberTypeEnumType.OECD_603.equals(accNumber.getAcctNumberType()))
      {
        if (!ISINCheckDigit.ISIN_CHECK_DIGIT.isValid(accNumber.getValue()))
        {
          errors.add(accNumber.getValue() + " is not a valid ISIN" );
        }
      }

      // Called only for a non-null number, for every account number type.
      validateManagedAccountNumber(accNumber, errors);
    }
  }

  @Override
  public void validateAccountReport(CorrectableAccountReportType acctRep, CrsMessageTypeIndicEnumType msgType,
                                    boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // A null account report is skipped without a message.
    if (Objects.isNull(acctRep)) { return; }

    // A null list is replaced by a local one, so the content check can still run; its messages are
    // not returned to the caller.
    if (Objects.isNull(errors)) { errors = new ArrayList<>(); }

    // Everything up to and including the nested parties runs inside this scope - their own
    // scopes nest in here, so their findings carry this account as context.
    try (var scope = findings.enter(accountLocation(acctRep)))
    {
      // Split into a separate method so the whole content check runs inside the single account
      // scope opened above.
      validateAccountReportContent(acctRep, msgType, checkTIN, checkDocRefIDs, errors);
    }
  }

  private void validateAccountReportContent(CorrectableAccountReportType acctRep, CrsMessageTypeIndicEnumType msgType,
                                            boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // Size on entry; at the end it decides whether the DocRefId line for this account is added.
    int errCnt = errors.size();

    DocSpecType docSpec = acctRep.getDocSpec();
    // The DocRefId falls back to "" so the closing message can always be built.
    String docRefID = Objects.nonNull(docSpec) ? docSpec.getDocRefId() : "";

    // The missing-DocSpec error is added here, and validateDocSpec below does nothing more for a
    // null DocSpec.
    if (Objects.isNull(docSpec))
    {
      errors.add("DocSpecType element is missing for account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
    }

    // The last argument false means OECD0 is reported as not allowed for this account report.
    validateDocSpec(docSpec, errors, msgType, crsUtils.getAcctHoldAccountNumber(acctRep), checkTIN, checkDocRefIDs, false);

    // An account number element with an empty value counts as missing, which also keeps it away
    // from the IBAN and ISIN checks.
    boolean hasNumber = Objects.nonNull(acctRep.getAccountNumber()) && !isNullOrEmpty(acctRep.getAccountNumber().getValue());
    if (!hasNumber)
    {
      errors.add("Account without number found (NANUM can be used in case no number exists).");
    }

    // The closed flag is true only when an account number element exists and its closed-account
    // attribute is set.
    validateAccountBalance(acctRep.getAccountBalance(),
                           Objects.nonNull(acctRep.getAccountNumber()) && isTrue(acctRep.getAccountNumber().isClosedAccount()),
                           crsUtils.getAcctHoldAccountNumber(acctRep),
                           errors);

    // Skipped for a missing number so a missing value does not also produce an "is not a valid
    // IBAN" message.
    if (hasNumber)
    {
      validateAccountNumber(acctRep.getAccountNumber(), errors);
    }

    // Index -1 marks the holder as a single part without a list position.
    try (var scope = findings.enter(accountPartLocation(acctRep, FindingKind.ACCOUNT_HOLDER, -1)))
    {
      validateAccountHolder(acctRep.getAccountHolder(), checkTIN, checkDocRefIDs, errors);
    }

    // Holder type and controlling persons are cross-checked: CRS101 needs at least one, every
    // other holder must have none.
    List<ControllingPersonType> ctrPrsList = acctRep.getControllingPerson();

    // When the account holder is missing, neither branch applies and the controlling persons are
    // still validated below.
    if (Objects.nonNull(acctRep.getAccountHolder()) && CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType()))
    {
      if (Objects.isNull(ctrPrsList) || ctrPrsList.isEmpty())
      {
        errors.add("For CRS101 a controlling person must be provided.  Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
      }
    }
    else if (Objects.nonNull(acctRep.getAccountHolder()) && !CrsAcctHolderTypeEnumType.CRS_101.equals(acctRep.getAccountHolder().getAcctHolderType())
             && Objects.nonNull(ctrPrsList) && !ctrPrsList.isEmpty())
    {
      // A holder with only an individual set has a null holder type, so it lands here and gets the
      // individual-specific message instead of the CRS102/3 one.
      if (Objects.isNull(acctRep.getAccountHolder().getOrganisation()) && Objects.nonNull(acctRep.getAccountHolder().getIndividual()))
      {
        // For an individual no controlling person must be provided (OECD error 60016).
        errors.add("For an individual account holder no controlling person must be provided "
           + "(OECD error 60016). Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
      }
      else
      {
        // Reached for an organisation holder of type CRS102 or CRS103, or any non-CRS101 holder
        // that is not individual-only.
        errors.add("For CRS102/3 no controlling person must be provided. Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
      }
    }

    // Each controlling person gets its own location with its list index, so messages point at e.g.
    // the second person.
    if (Objects.nonNull(ctrPrsList))
    {
      for (int i = 0; i < ctrPrsList.size(); i++)
      {
        try (var scope = findings.enter(accountPartLocation(acctRep, FindingKind.CONTROLLING_PERSON, i)))
        {
          validateCtrlPerson(ctrPrsList.get(i), checkTIN, checkDocRefIDs, errors);
        }
      }
    }

    // The payment index doubles as the location index, so a null payment still keeps the positions
    // of the ones after it.
    List<PaymentType> payList = acctRep.getPayment();
    for (int payIndex = 0; payIndex < payList.size(); payIndex++)
    {
      PaymentType paymentType = payList.get(payIndex);
      if (Objects.nonNull(paymentType))
      {
        // The payment location is entered per payment, so every finding below is attached
        // to the payment as its subject.
        try (var scope = findings.enter(accountPartLocation(acctRep, FindingKind.PAYMENT, payIndex)))
        {
          // The payment type is an enum, so only a missing value is reported.
          if (Objects.isNull(paymentType.getType()))
          {
            errors.add("Payment type must not be blank. Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
          }

          // compareTo(...) == -1 flags strictly negative amounts; 0.00 passes, and a missing
          // amount element or value gives the same message.
          if (Objects.isNull(paymentType.getPaymentAmnt()) ||
              Objects.isNull(paymentType.getPaymentAmnt().getValue()) ||
              paymentType.getPaymentAmnt().getValue().compareTo(BigDecimal.ZERO) == -1)
          {
            errors.add("Payment amount must not be blank or negative. Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
          }

          // The currency check needs the amount element, so a missing amount produces only the
          // blank-or-negative message above, not this one.
          if (!Objects.isNull(paymentType.getPaymentAmnt()) &&
              Objects.isNull(paymentType.getPaymentAmnt().getCurrCode()))
          {
            errors.add("Payment must have a currency set. Account: " + crsUtils.getAcctHoldAccountNumber(acctRep));
          }
        }
      }
    }

    // Runs before the error count so managed findings also trigger the DocRefId line.
    validateManagedAccountReport(acctRep, checkTIN, checkDocRefIDs, errors);

    // Closing line naming the account's DocRefId, added only if this account produced at least one
    // message.
    if (countErrors(errors, errCnt) > 0)
    {
      errors.add("Document Reference ID of erroneous account report: " + docRefID);
    }
  }

  @Override
  public void validateAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // Reached only when the holder exists and has an individual or an organisation; otherwise the
    // single "without Account Holder" message is added.
    if (!Objects.isNull(acctHolder) &&
        (!Objects.isNull(acctHolder.getIndividual()) || !Objects.isNull(acctHolder.getOrganisation())))
    {
      // The individual wins: when both are set, the organisation is neither type-checked nor
      // validated.
      if (Objects.nonNull(acctHolder.getIndividual()))
      {
        validateIndividual(acctHolder.getIndividual(), checkTIN, checkDocRefIDs, errors);
      }
      else
      {
        // A missing holder type is reported, but the organisation is still validated below.
        if (Objects.isNull(acctHolder.getAcctHolderType()))
        {
          errors.add("No account holder type specified for: " + crsUtils.getOrganisationName(acctHolder.getOrganisation()));
        }
        else
        {
          // For CRS102 and CRS103 the first residence country code entry must be present; a list
          // whose first entry is null fails even if later entries are set.
          OrganisationPartyType orga = acctHolder.getOrganisation();
          // Only CRS101 may have an blank/empty organisation residence country code
          if (!CrsAcctHolderTypeEnumType.CRS_101.equals(acctHolder.getAcctHolderType()) &&
              (Objects.isNull(orga.getResCountryCode()) || orga.getResCountryCode().isEmpty() ||
                  Objects.isNull(orga.getResCountryCode().get(0))))
          {
            errors.add("ResCountryCode must not be left blank for CRS102 or CRS103 entities. Organisation: " +
                crsUtils.getOrganisationName(orga));
          }
        }

        // Runs for both branches above, after the holder-type check.
        validateOrganisation(acctHolder.getOrganisation(), checkTIN, checkDocRefIDs, errors);
      }

      // Called only when an individual or organisation was found, never for the missing-holder
      // case.
      validateManagedAccountHolder(acctHolder, checkTIN, checkDocRefIDs, errors);
    }
    else
    {
      errors.add("Report without Account Holder found." );
    }
  }

  @Migrated
  public void validateCtrlPerson(ControllingPersonType cp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // Only the individual of a controlling person is validated here.
    if (Objects.isNull(cp)) { return; }

    validateCPIndividual(cp.getIndividual(), checkTIN, checkDocRefIDs, errors);
  }

  @Override
  public void validateCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // Same steps as validateIndividual, but it ends with validateManagedCPIndividual, so a
    // subclass can treat controlling persons apart from individual holders.
    if (Objects.isNull(person)) { return; }

    List<NamePersonType> nameList = person.getName();
    if (Objects.isNull(nameList) || nameList.isEmpty())
    {
      errors.add("Individual without name found");
    }
    for (NamePersonType namePersonType : nameList)
    {
      validatePersonName(namePersonType, errors);
    }

    List<AddressType> addressList = person.getAddress();
    if (Objects.isNull(addressList) || addressList.isEmpty())
    {
      errors.add("Individual without address: " + crsUtils.getIndividualName(person));
    }
    for (AddressType addressType : addressList)
    {
      validateAddress(addressType, errors, crsUtils.getIndividualName(person));
    }

    List<CountryCodeType> resCountryList = person.getResCountryCode();
    if (Objects.isNull(resCountryList) || resCountryList.isEmpty())
    {
      errors.add("Missing Residence Country code for individual: " + crsUtils.getIndividualName(person));
    }

    // The TIN format check runs only when the caller asked for it; TIN presence is not required.
    if (checkTIN)
    {
      List<TINType> tinList = person.getTIN();
      if (Objects.nonNull(tinList) && !tinList.isEmpty())
      {
        for (TINType tinType : tinList)
        {
          if (Objects.nonNull(tinType))
          {
            // A TIN is checked only when both the value and the issuing country are non-null; the
            // country is passed on as its enum value string.
            if (crsUtils.nonNull(tinType.getValue(), tinType.getIssuedBy()))
            {
              validateTIN(tinType.getValue(), tinType.getIssuedBy().value(), errors);
            }
          }
        }
      }
    }
    // Called after all base checks, also when checkTIN is false.
    validateManagedCPIndividual(person, checkTIN, checkDocRefIDs, errors);
  }

  @Override
  @Migrated
  public void validateIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // A null person is skipped without a message.
    if (Objects.isNull(person)) { return; }

    List<NamePersonType> nameList = person.getName();
    if (Objects.isNull(nameList) || nameList.isEmpty())
    {
      errors.add("Individual without name found");
    }
    for (NamePersonType namePersonType : nameList)
    {
      validatePersonName(namePersonType, errors);
    }

    List<AddressType> addressList = person.getAddress();
    if (Objects.isNull(addressList) || addressList.isEmpty())
    {
      errors.add("Individual without address: " + crsUtils.getIndividualName(person));
    }
    for (AddressType addressType : addressList)
    {
      validateAddress(addressType, errors, crsUtils.getIndividualName(person));
    }

    List<CountryCodeType> resCountryList = person.getResCountryCode();
    if (Objects.isNull(resCountryList) || resCountryList.isEmpty())
    {
      errors.add("Missing Residence Country code for individual: " + crsUtils.getIndividualName(person));
    }

    if (checkTIN)
    {
      List<TINType> tinList = person.getTIN();
      if (Objects.nonNull(tinList) && !tinList.isEmpty())
      {
        for (TINType tinType : tinList)
        {
          if (Objects.nonNull(tinType))
          {
            if (crsUtils.nonNull(tinType.getValue(), tinType.getIssuedBy()))
            {
              validateTIN(tinType.getValue(), tinType.getIssuedBy().value(), errors);
            }
          }
        }
      }
    }
    // The individual-holder hook; controlling persons use validateManagedCPIndividual instead.
    validateManagedIndividual(person, checkTIN, checkDocRefIDs, errors);
  }

  @Override
  @Migrated
  public void validateOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // A null organisation is skipped without a message.
    if (Objects.isNull(orga)) { return; }

    List<NameOrganisationType> nameList = orga.getName();
    if (Objects.isNull(nameList) || nameList.isEmpty())
    {
      errors.add("Organization without name found");
    }
    for (NameOrganisationType nameOrganisationType : nameList)
    {
      validateOrgaName(nameOrganisationType, errors);
    }

    List<AddressType> addressList = orga.getAddress();
    if (Objects.isNull(addressList) || addressList.isEmpty())
    {
      errors.add("Organization without address: " + crsUtils.getOrganisationName(orga));
    }
    for (AddressType addressType : addressList)
    {
      validateAddress(addressType, errors, crsUtils.getOrganisationName(orga));
    }

    // IN entries are optional; only present, non-null entries are checked.
    List<OrganisationINType> inList = orga.getIN();
    if (Objects.nonNull(inList))
    {
      for (OrganisationINType organisationINType : inList)
      {
        if (Objects.nonNull(organisationINType))
        {
          // An IN without a value is always an error, whether or not checkTIN is set.
          if (isNullOrEmpty(organisationINType.getValue()))
          {
            errors.add("Organisation IN must contain a value: " + crsUtils.getOrganisationName(orga));
          }
          else
          {
            if (checkTIN)
            {
              // The IN is format-checked as a TIN only when the value and issuer exist and
              // checkOrganisationIn accepts the IN type for the issuing country.
              if (crsUtils.nonNull(organisationINType.getValue(), organisationINType.getIssuedBy()) &&
                  checkOrganisationIn(organisationINType.getINType(), organisationINType.getIssuedBy().value()))
              {
                validateTIN(organisationINType.getValue(), organisationINType.getIssuedBy().value(), errors);
              }
            }
          }
        }
      }
    }
    // Called after all base checks of the organisation.
    validateManagedOrganisation(orga, checkTIN, checkDocRefIDs, errors);
  }

  @Override
  @Migrated
  public void validateAddress(AddressType address, List<String> errors, String name)
  {
    // The caller-supplied name is only used in messages, so each one says whose address failed.
    if (Objects.isNull(address)) { return; }
    List<JAXBElement<?>> addrContent = address.getContent();

    // An empty address gives one message and skips the country-code and address-form checks.
    if (Objects.isNull(addrContent) || addrContent.isEmpty())
    {
      errors.add("Empty address found for: " + name);
    }
    else
    {
      boolean ccFound = false;
      boolean addrFound = false;

      // The content is a mixed JAXB list, so elements are told apart by their XML local name.
      for (JAXBElement<?> jaxbElement : addrContent)
      {
        // AddressFix and AddressFree both count as an address form; only AddressFix has further
        // checks.
        if ("AddressFix".equals(jaxbElement.getName().getLocalPart()))
        {
          addrFound = true;
          // The value of an element named AddressFix is cast to AddressFixType and checked for a
          // city.
          validateFixAddress((AddressFixType) jaxbElement.getValue(), errors);
        }
        else if ("CountryCode".equals(jaxbElement.getName().getLocalPart()))
        {
          // A CountryCode element marked xsi:nil does not count, e.g. content holding only a nil
          // CountryCode and an AddressFree yields the missing country code message.
          ccFound |= (!jaxbElement.isNil());
        }
        else if ("AddressFree".equals(jaxbElement.getName().getLocalPart()))
        {
          addrFound = true;
        }
      }

      // Both checks are independent, so an address lacking a country code and an address form gets
      // two messages.
      if (!ccFound)
      {
        errors.add("No Country Code for Address found for: " + name);
      }
      if (!addrFound)
      {
        errors.add("No fix address nor free address found: " + name);
      }
    }
    validateManagedAddress(address, errors);
  }

  @Override
  @Migrated
  public void validateFixAddress(AddressFixType fixAddr, List<String> errors)
  {
    // A null fixed address is skipped without a message.
    if (Objects.isNull(fixAddr)) { return; }

    // The city is the only field of a fixed address checked here.
    if (isNullOrEmpty(fixAddr.getCity()))
    {
      errors.add("Fix address without mandatory city found.");
    }

    validateManagedFixAddress(fixAddr, errors);
  }

  @Override
  @Migrated
  public void validateOrgaName(NameOrganisationType orgaName, List<String> errors)
  {
    // A null name entry is skipped, so null entries in a name list are not reported.
    if (!Objects.isNull(orgaName))
    {
      if (isNullOrEmpty(orgaName.getValue()))
      {
        errors.add("Organization without a name found.");
      }

      // An OECD201 name is reported even when its value is empty, in which case the message ends
      // right after the prefix.
      if (OECDNameTypeEnumType.OECD_201.equals(orgaName.getNameType()))
      {
        errors.add(NAME_TYPE_OECD201 + orgaName.getValue());
      }

      validateManagedOrgaName(orgaName, errors);
    }
  }

  @Override
  @Migrated
  public void validatePersonName(NamePersonType name, List<String> errors)
  {
    // First and last name are checked separately, so a name missing both gets two messages.
    if (!Objects.isNull(name))
    {
      if (isNullOrEmpty(name.getFirstName()))
      {
        errors.add("Person with missing first name found.");
      }

      if (isNullOrEmpty(name.getLastName()))
      {
        errors.add("Person with missing last name found.");
      }

      // The OECD201 check runs independently of the missing-name checks above.
      if (OECDNameTypeEnumType.OECD_201.equals(name.getNameType()))
      {
        // Missing name parts become "", and trim() drops the joining space, e.g. a missing first
        // name and last name "Muster" give "...: Muster".
        String first = Objects.nonNull(name.getFirstName()) ? name.getFirstName().getValue() : "";
        String last = Objects.nonNull(name.getLastName()) ? name.getLastName().getValue() : "";
        errors.add(NAME_TYPE_OECD201 + (first + " " + last).trim());
      }

      validateManagedPersonName(name, errors);
    }
  }

  @Override
  public void validateCrsBody(CrsBodyType crsBodyType, CrsMessageTypeIndicEnumType msgType,
                              boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // A null body is skipped without a message.
    if (Objects.isNull(crsBodyType)) { return; }

    // Everything in the body, groups and accounts included, runs inside the Reporting FI's scope.
    try (var scope = findings.enter(reportingFiLocation(crsBodyType.getReportingFI())))
    {
      validateCrsBodyContent(crsBodyType, msgType, checkTIN, checkDocRefIDs, errors);
    }
  }

  private void validateCrsBodyContent(CrsBodyType crsBodyType, CrsMessageTypeIndicEnumType msgType,
                                      boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // The Reporting FI is checked first, so its messages come before those of its groups.
    validateReportingFI(crsBodyType.getReportingFI(), msgType, checkTIN, checkDocRefIDs, errors);

    // More than one group is flagged once, at the second group's location (index 1); all groups
    // are still validated below.
    if (Objects.nonNull(crsBodyType.getReportingGroup()) && crsBodyType.getReportingGroup().size() > 1)
    {
      // The location of the offending (second) ReportingGroup.
      try (var scope = findings.enter(reportingGroupLocation(1)))
      {
        // The message carries the total count, e.g. three groups give "found: 3".
        errors.add(REPORTING_GROUP_REPEATED + crsBodyType.getReportingGroup().size()
                   + " (Reporting FI: " + crsUtils.getReportingFiName(crsBodyType.getReportingFI()) + ").");
      }
    }

    // Each group is validated under its own location, nested inside the FI scope.
    validateReportingGroupList(crsBodyType.getReportingGroup(), msgType, checkTIN, checkDocRefIDs, errors);
    validateManagedCrsBody(crsBodyType, checkTIN, checkDocRefIDs, errors);
  }

  @Override
  public boolean isValid(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors)
  {
    // A null list is replaced by a local one so the result can still be computed; the messages are
    // then not visible to the caller.
    if (Objects.isNull(errors)) { errors = new ArrayList<>(); }

    // Only messages added during this run decide the result, so a list that already holds errors
    // can still yield true.
    int errorsCnt = errors.size();

    // Fault barrier: an unexpected exception is reported as an error and the document is
    // considered invalid - the checks after that point are skipped.
    seenDocRefIds = new HashSet<>();
    // Paired with endCorrDocRefIdCheck in the finally block, so the CorrDocRefId collection is
    // closed even after an exception.
    this.startCorrDocRefIdCheck();
    try
    {
      // Findings raised during this run are recorded against their locations.
      findings.begin(errors);

      // With a null document no rule runs, and the single error makes the result false.
      if (Objects.nonNull(crsDoc))
      {
        validateMessageSpec(crsDoc.getMessageSpec(), errors);

        // A missing Message Spec gives a null message type, and the DocSpec checks then skip the
        // message-type rules.
        CrsMessageTypeIndicEnumType msgType = Objects.nonNull(crsDoc.getMessageSpec()) ? crsDoc.getMessageSpec().getMessageTypeIndic() : null;
        // DocSpecs are checked during this walk, which fills seenDocRefIds and the CorrDocRefId
        // collection used at the end.
        validateCRSBodyList(crsDoc.getCrsBody(), msgType, checkTIN, checkDocRefIDs, errors);

        // Correction-specific rules.
        validateCorrMessageRefIdForCorrections(crsDoc, errors);

        // OECD correction process - combinations of DocTypeIndic.
        validateCorrectionProcess(crsDoc, errors);

        // Runs after the correction rules and before the managed document hook.
        validateForbiddenSequences(crsDoc, errors);

        // The managed document hook runs under the MESSAGE location, so whole-message findings
        // have a place.
        try (var scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE)))
        {
          validateManaged(crsDoc, checkTIN, checkDocRefIDs, errors);
        }

        // Runs last, after every DocSpec of the message has been seen.
        checkCorrDocRefIds(seenDocRefIds, errors);
      }
      else
      {
        // Also logged, since there is no document to attach the finding to.
        errors.add("Given CRS Document is null, no validation possible");
        logger.error("Given CRS Document is null.");
      }
    }
    catch (Exception e)
    {
      logger.error("Error during validation", e);
      // The exception's class name and message are added as an error, so the run ends as invalid
      // instead of throwing, e.g. "(NullPointerException: ...)".
      errors.add("The validation was aborted by an unexpected error (" + e.getClass().getSimpleName()
                 + (Objects.nonNull(e.getLocalizedMessage()) ? ": " + e.getLocalizedMessage() : "")
                 + "). The checks after this point were not executed; see the log file.");
    }
    finally
    {
      // Reset to null so validateDocSpec calls outside isValid skip the duplicate DocRefId check.
      seenDocRefIds = null;
      this.endCorrDocRefIdCheck();
      findings.end();
    }

    // True only when no message was added since the start of this run.
    return (countErrors(errors, errorsCnt) == 0);
  }

  // --------------------------------------------------------------------------------
  // Correction rules
  // --------------------------------------------------------------------------------

  /**
   * Indicates if a message containing corrections or deletions must carry the Corresponding
   * Message Reference ID in the Message Spec - the MessageRefId of the message whose data is
   * corrected has to be specified.
   */
  public boolean requiresCorrMessageRefIdForCorrections() { return false; }

  /**
   * Checks the rule returned by requiresCorrMessageRefIdForCorrections() - a file with
   * correction contents is incomplete without the Corresponding Message Reference ID.
   */
  protected void validateCorrMessageRefIdForCorrections(CRSOECD crsDoc, List<String> errors)
  {
    // The rule is off by default; it also needs a Message Spec to look at.
    if (!requiresCorrMessageRefIdForCorrections() ||
        Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getMessageSpec()))
    {
      return;
    }

    // Any non-blank entry satisfies the rule and ends the check at once.
    for (String corrMsgRefId : crsDoc.getMessageSpec().getCorrMessageRefId())
    {
      if (!isNullOrEmptyOrOnlySpaces(corrMsgRefId))
      {
        return; // present
      }
    }

    // Scans for any Reporting FI or account report marked OECD2 or OECD3; test types OECD12/OECD13
    // do not count here.
    for (CrsBodyType body : crsDoc.getCrsBody())
    {
      if (Objects.isNull(body)) { continue; }

      // A correcting Reporting FI alone is enough; its account reports are then not scanned.
      boolean correction = Objects.nonNull(body.getReportingFI()) && isCorrectionOrDeletion(body.getReportingFI().getDocSpec());

      for (CrsBodyType.ReportingGroup grp : body.getReportingGroup())
      {
        // Stops scanning a group as soon as one correcting account report is found.
        if (!correction && !Objects.isNull(grp))
        {
          for (CorrectableAccountReportType acctRep : grp.getAccountReport())
          {
            if (Objects.nonNull(acctRep) && isCorrectionOrDeletion(acctRep.getDocSpec()))
            {
              correction = true;
              break;
            }
          }
        }
      }

      // Checked per body, so the first body with a correction raises the error.
      if (correction)
      {
        reportAt(errors,
                 "A correction or deletion (OECD2/OECD3) must contain the Corresponding Message Reference "
                 + "ID in the Message Spec - the MessageRefId of the message with the original data "
                 + "(required by " + this.getName() + ").",
                 FindingLocation.of(FindingKind.MESSAGE_SPEC));
        // Ends the scan, so the message appears once even when several bodies contain corrections.
        return; // reported once per file
      }
    }
  }

  private static boolean isCorrectionOrDeletion(DocSpecType docSpec)
  {
    // Only production corrections and deletions; OECD12 and OECD13 return false.
    return Objects.nonNull(docSpec) &&
           (OECDDocTypeIndicEnumType.OECD_2.equals(docSpec.getDocTypeIndic()) ||
            OECDDocTypeIndicEnumType.OECD_3.equals(docSpec.getDocTypeIndic()));
  }

  /**
   * Indicates if the Corresponding Message Reference ID is allowed in the Message Spec.
   * Default: for CRS it belongs in the DocSpec of the corrected records, the MessageSpec must
   * only contain the message's own MessageRefId (violation: status message 80007).
   */
  protected boolean allowsCorrMessageRefIdInMessageSpec() { return requiresCorrMessageRefIdForCorrections(); }

  /**
   * Indicates if the Corresponding Message Reference ID may be set in the DocSpec of the corrected records.
   * Default: forbidden for CRS (violation: status message 80006).
   */
  public boolean allowsCorrMessageRefIdInDocSpec() { return false; }

  /**
   * Indicates if the file is allowed to cancel complete messages
   * (correction message of type CRS702 with the Corresponding Message Reference ID in the
   * Message Spec, without account reports in the file - affects validateCorrectionProcess()).
   */
  protected boolean allowsMessageCancellation() { return false; }

  /**
   * Indicates if a message is a cancellation of a complete message via the Corresponding Message
   * Reference ID in the Message Spec - in this case the file contains no account reports, but
   * only the Reporting FI of the cancelled message.
   */
  public static boolean isMessageCancellation(CRSOECD crsDoc)
  {
    // A missing Message Spec means no cancellation.
    if (Objects.isNull(crsDoc) || Objects.isNull(crsDoc.getMessageSpec())) { return false; }

    // Needs message type CRS702 and at least one non-blank CorrMessageRefId in the Message Spec.
    if (!CrsMessageTypeIndicEnumType.CRS_702.equals(crsDoc.getMessageSpec().getMessageTypeIndic()) ||
        !hasCorrMessageRefId(crsDoc.getMessageSpec().getCorrMessageRefId()))
    {
      return false;
    }

    // A CRS702 with CorrMessageRefId that still holds one account report is not a cancellation.
    return countAccountReports(crsDoc) == 0;
  }

  private static int countAccountReports(CRSOECD crsDoc)
  {
    // Null bodies, groups and account reports are skipped and not counted.
    int count = 0;

    for (CrsBodyType body : crsDoc.getCrsBody())
    {
      if (Objects.isNull(body)) { continue; }

      for (CrsBodyType.ReportingGroup grp : body.getReportingGroup())
      {
        if (Objects.isNull(grp)) { continue; }

        for (CorrectableAccountReportType acctRep : grp.getAccountReport())
        {
          if (Objects.nonNull(acctRep)) { count++; }
        }
      }
    }

    return count;
  }

  /**
   * Indicates if message type CRS708 (total update of a previous report) may be used in the file.
   * Default: forbidden for CRS (not an OECD message type - see MESSAGE_TYPE_CRS708_NOT_ALLOWED).
   */
  protected boolean allowsTotalUpdateMessage() { return false; }

  private static boolean hasCorrMessageRefId(List<String> corrMessageRefIds)
  {
    // A null list or a list of only blank entries counts as no CorrMessageRefId.
    if (Objects.isNull(corrMessageRefIds)) { return false; }

    for (String id : corrMessageRefIds)
    {
      if (!isNullOrEmptyOrOnlySpaces(id)) { return true; }
    }
    return false;
  }

  /**
   * Checks DocTypeIndic combinations of a correction message: test and production data must
   * not be mixed (status messages 50010/50011), the Reporting FI cannot be deleted without the
   * related account reports (status message 80009) and a resent Reporting FI (OECD0) requires
   * at least one account report (status message 60015).
   */
  protected void validateCorrectionProcess(CRSOECD crsDoc, List<String> errors)
  {
    // Without an error list there is nowhere to report, so the check is skipped.
    if (Objects.isNull(crsDoc) || Objects.isNull(errors)) return;

    CrsMessageTypeIndicEnumType msgType =
       (Objects.nonNull(crsDoc.getMessageSpec())) ? crsDoc.getMessageSpec().getMessageTypeIndic() : null;

    // A file contains OECD10-OECD13 (test) or OECD0-OECD3 (production) - mixtures
    // are not allowed (OECD status messages 50010/50011).
    boolean test = false;
    boolean production = false;
    // A CRS702 message always counts as a correction, whatever its DocTypeIndic values.
    boolean correction = CrsMessageTypeIndicEnumType.CRS_702.equals(msgType);

    for (CrsBodyType body : crsDoc.getCrsBody())
    {
      if (Objects.isNull(body)) continue;

      // Covers the Reporting FI and every account report DocSpec of the body.
      for (DocSpecType ds : docSpecsOf(body))
      {
        OECDDocTypeIndicEnumType t = ds.getDocTypeIndic();
        // OECD10 to OECD13 mark the file as test data.
        test |= isTestDocType(t);
        // Any recognised DocTypeIndic that is not a test type marks production, e.g. OECD2 has
        // level 2 and is not a test type.
        production |= (docLevel(t) >= 0) && !isTestDocType(t);
        // Levels 2 and 3 include OECD12 and OECD13, so test corrections and deletions also switch
        // on the correction rules.
        correction |= (docLevel(t) == 2) || (docLevel(t) == 3);
      }
    }

    // Reported at most once, however many mixed records there are.
    if (test && production)
    {
      try (var scope = findings.enter(FindingLocation.of(FindingKind.MESSAGE)))
      {
        errors.add(TEST_AND_PRODUCTION_MIXED);
      }
    }

    // The DocTypeIndic combination rules below apply only to correction messages.
    if (!correction) return;

    // Message cancellation: CRS702 with the Corresponding Message Reference ID in the Message
    // Spec and without account reports, see isMessageCancellation().
    boolean cancellation = false;
    // CRS702 matches here only when a Message Spec exists, so the getMessageSpec() call after it
    // never gets a null header.
    if (allowsMessageCancellation() &&
        CrsMessageTypeIndicEnumType.CRS_702.equals(msgType) &&
        hasCorrMessageRefId(crsDoc.getMessageSpec().getCorrMessageRefId()))
    {
      // Counted across all bodies of the file, not per Reporting FI.
      int accounts = countAccountReports(crsDoc);
      if (accounts > 0)
      {
        // Accounts and cancellation are mutually exclusive in one file.
        errors.add(MESSAGE_CANCELLATION_WITH_ACCOUNTS + accounts + " account report(s) found "
                   + "(required by " + this.getName() + ").");
      }
      // Only a file without account reports counts as a cancellation and is spared the OECD0 rule
      // below.
      cancellation = (accounts == 0);
    }

    // Second pass per body: pairs each Reporting FI's DocTypeIndic with its account reports.
    for (CrsBodyType body : crsDoc.getCrsBody())
    {
      // Bodies without a Reporting FI DocSpec cannot be judged and are skipped.
      if (Objects.isNull(body) || Objects.isNull(body.getReportingFI()) || Objects.isNull(body.getReportingFI().getDocSpec()))
      {
        continue;
      }

      // Test and production types share a level, e.g. OECD13 gives 3 just like OECD3.
      int fi = docLevel(body.getReportingFI().getDocSpec().getDocTypeIndic());
      String fiName = crsUtils.getReportingFiName(body.getReportingFI());
      FindingLocation fiLocation = reportingFiLocation(body.getReportingFI());

      // Set by any non-null account report in any group of this body, whatever its DocSpec.
      boolean hasAccount = false;

      for (CrsBodyType.ReportingGroup grp : body.getReportingGroup())
      {
        if (Objects.isNull(grp)) continue;

        for (CorrectableAccountReportType acctRep : grp.getAccountReport())
        {
          if (Objects.isNull(acctRep)) continue;
          hasAccount = true;

          // An account report without DocSpec gets -1 and never matches the deletion rule.
          int ar = Objects.nonNull(acctRep.getDocSpec()) ?
                   docLevel(acctRep.getDocSpec().getDocTypeIndic()) :
                   -1;

          // Only a deleted FI with new or corrected accounts (level 1 or 2) is flagged; deleted
          // (3) or resent (0) accounts pass.
          if (fi == 3 && (ar == 1 || ar == 2))
          {
            // The account location gets the FI's DocRefId as Reporting FI key, so the finding
            // still links to the deleted FI.
            try (var scope = findings.enter(accountLocation(acctRep)
                                              .withReportingFiDocRefId(fiLocation.getReportingFiDocRefId())))
            {
              // Attached to the account that still exists - the deleted Reporting FI
              // cannot carry the finding.
              errors.add(DELETE_REPORTING_FI + " - Reporting FI " + fiName
                         + " is deleted, account " + crsUtils.getAcctHoldAccountNumber(acctRep)
                         + " is not.");
            }
          }
        }
      }

      // A resent Reporting FI (OECD0) in a correction message requires at least one account,
      // status message 60015. A message cancellation resends the Reporting FI without any account.
      if (fi == 0 && !hasAccount && !cancellation)
      {
        // Recorded at the Reporting FI location, since there is no account to attach it to.
        try (var scope = findings.enter(fiLocation))
        {
          errors.add(RESENT_REPORTING_FI_WITHOUT_ACCOUNT + ": Reporting FI " + fiName + ".");
        }
      }
    }
  }

  // All DocSpecType of one CRS body: the Reporting FI and the account reports.
  private static List<DocSpecType> docSpecsOf(CrsBodyType body)
  {
    // A fresh list per call; null groups, null account reports and missing DocSpecs are left out.
    List<DocSpecType> specs = new ArrayList<>();

    // The Reporting FI's DocSpec comes first, when present.
    if (Objects.nonNull(body.getReportingFI()) && Objects.nonNull(body.getReportingFI().getDocSpec()))
    {
      specs.add(body.getReportingFI().getDocSpec());
    }
    // Account report DocSpecs follow in group and list order.
    for (CrsBodyType.ReportingGroup grp : body.getReportingGroup())
    {
      if (Objects.isNull(grp)) continue;

      for (CorrectableAccountReportType acctRep : grp.getAccountReport())
      {
        if (Objects.nonNull(acctRep) && Objects.nonNull(acctRep.getDocSpec()))
        {
          specs.add(acctRep.getDocSpec());
        }
      }
    }

    return specs;
  }

  // Record families: OECD1/OECD11 = new data, OECD2/OECD12 = correction,
  // OECD3/OECD13 = deletion, OECD0/OECD10 = resend.
  private static int docLevel(OECDDocTypeIndicEnumType t)
  {
    // A missing DocTypeIndic yields -1, the same as an unknown one.
    if (Objects.isNull(t)) return -1;

    // Test and production variants map to the same level: 0 resend, 1 new, 2 correction, 3
    // deletion, e.g. OECD11 gives 1.
    switch (t)
    {
      case OECD_0:
      case OECD_10:
        return 0;
      case OECD_1:
      case OECD_11:
        return 1;
      case OECD_2:
      case OECD_12:
        return 2;
      case OECD_3:
      case OECD_13:
        return 3;
      default:
        return -1;
    }
  }

  private static boolean isTestDocType(OECDDocTypeIndicEnumType t)
  {
    // Exactly the four types OECD10 to OECD13.
    return OECDDocTypeIndicEnumType.OECD_10.equals(t) ||
           OECDDocTypeIndicEnumType.OECD_11.equals(t) ||
           OECDDocTypeIndicEnumType.OECD_12.equals(t) ||
           OECDDocTypeIndicEnumType.OECD_13.equals(t);
  }


  @Override
  @Migrated
  public void validateAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors)
  {
    // A missing balance element gives one message and skips the currency check and the managed
    // hook.
    if (Objects.isNull(balance))
    {
      errors.add("No account balance for account: " + acctNum);
    }
    else
    {
      // The three balance checks are exclusive: a missing value, then a closed account with
      // non-zero balance, then a negative balance.
      if (Objects.isNull(balance.getValue()))
      {
        errors.add("Missing Account balance for account no: " + acctNum);
      }
      else if (isClosed && balance.getValue().compareTo(BigDecimal.ZERO) != 0)
      {
        // compareTo ignores scale, so a closed account with 0.00 passes; a closed account with -5
        // gets only this message, not the negative one.
        errors.add("Account closed, but balance <> 0 for: " + acctNum);
      }
      else if (balance.getValue().signum() < 0)
      {
        // A negative account balance or value must be reported as zero (OECD status message 60002).
        errors.add("Negative account balance for: " + acctNum
                   + " - a negative balance or value must be reported as zero (OECD status message 60002).");
      }

      // Checked even when the balance value is missing or already flagged.
      if (Objects.isNull(balance.getCurrCode()))
      {
        errors.add("Missing Currency Code for account no: " + acctNum);
      }

      // Runs after all base checks whenever the balance element exists.
      validateManagedAccountBalance(balance, isClosed, acctNum, errors);
    }
  }

  @Override
  @Migrated
  public void validateDocSpec(DocSpecType docSpec, List<String> errors, CrsMessageTypeIndicEnumType msgType,
                              String elementID, boolean checkTIN, boolean checkDocRefIDs)
  {
    // The public variant treats every DocSpec as not belonging to the Reporting FI, so OECD0 is
    // reported as not allowed.
    validateDocSpec(docSpec, errors, msgType, elementID, checkTIN, checkDocRefIDs, false);
  }

  /**
   * @param reportingFI true if the DocSpec belongs to the Reporting FI - OECD0 (resent data) is
   *                    valid only there.
   */
  protected void validateDocSpec(DocSpecType docSpec, List<String> errors, CrsMessageTypeIndicEnumType msgType,
                                 String elementID, boolean checkTIN, boolean checkDocRefIDs, boolean reportingFI)
  {
    // A null DocSpec is ignored here; callers report it themselves.
    if (Objects.nonNull(docSpec))
    {
      OECDDocTypeIndicEnumType docType = docSpec.getDocTypeIndic();

      // Applies to any DocSpec not flagged as the Reporting FI's, e.g. an account report marked
      // OECD0.
      if (!reportingFI && OECDDocTypeIndicEnumType.OECD_0.equals(docType))
      {
        // OECD0 = "Resent Data" is only allowed for the Reporting FI, not for an account report.
        errors.add("Document type OECD0 - Resent Data is only allowed for the Reporting FI, not for the account report: " + elementID);
      }

      // Blank or space-only values count as absent, so " " raises nothing.
      if (!allowsCorrMessageRefIdInDocSpec() && !isNullOrEmptyOrOnlySpaces(docSpec.getCorrMessageRefId()))
      {
        // A CorrMessageRefId in the DocSpec is forbidden for CRS (status message 80006).
        errors.add(CORR_MESSAGE_REF_ID_IN_DOC_SPEC + elementID);
      }

      // Only OECD1 and OECD11 are checked; a CorrDocRefId on OECD0 or OECD10 is not flagged here.
      if ((OECDDocTypeIndicEnumType.OECD_1.equals(docType) || OECDDocTypeIndicEnumType.OECD_11.equals(docType)) &&
          !isNullOrEmptyOrOnlySpaces(docSpec.getCorrDocRefId()))
      {
        // New data must not carry a correction reference (CorrDocRefId) - status message 80004.
        errors.add(CORR_DOC_REF_ID_FOR_NEW_DATA + elementID);
      }

      // Active only during isValid; Set.add returns false for a repeat, so the second and later
      // uses of a DocRefId each raise a message.
      if (Objects.nonNull(seenDocRefIds) && !isNullOrEmpty(docSpec.getDocRefId()) &&
          !seenDocRefIds.add(docSpec.getDocRefId()))
      {
        // A DocRefId must be unique within the message.
        errors.add("Document Reference ID is used more than once in this message: "
           + docSpec.getDocRefId() + " (element: " + elementID + ")");
      }

      // Every CorrDocRefId, empty ones included, is handed to the collection that
      // checkCorrDocRefIds evaluates at the end of isValid.
      collectCorrDocRefId(docSpec.getCorrDocRefId(), elementID);

      // Message-type rules; a null message type matches neither branch, so nothing is checked.
      if (CrsMessageTypeIndicEnumType.CRS_701.equals(msgType) ||
           CrsMessageTypeIndicEnumType.CRS_708.equals(msgType))
      {
        // CRS701 and CRS708 accept OECD0, OECD1, OECD10 and OECD11; e.g. OECD2 in a CRS701 is
        // flagged, with msgType.value() naming the message type.
        if (!OECDDocTypeIndicEnumType.OECD_1.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_11.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_10.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_0.equals(docType))
        {
          errors.add("Message Type " + msgType.value() + " must contain documents of Type OECD1 or OECD 11");
        }
      }
      else if (CrsMessageTypeIndicEnumType.CRS_702.equals(msgType))
      {
        // CRS702 accepts OECD0, OECD2, OECD3, OECD10, OECD12 and OECD13; e.g. OECD1 in a CRS702 is
        // flagged.
        if (!OECDDocTypeIndicEnumType.OECD_2.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_3.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_12.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_13.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_10.equals(docType) &&
             !OECDDocTypeIndicEnumType.OECD_0.equals(docType))
        {
          errors.add("Message Type CRS702 must contain documents of Type OECD2 or OECD3");
        }
      }

      // Corrections and deletions, test or production, need a CorrDocRefId to point at the record
      // they change.
      if ((OECDDocTypeIndicEnumType.OECD_2.equals(docType) || OECDDocTypeIndicEnumType.OECD_3.equals(docType) ||
           OECDDocTypeIndicEnumType.OECD_12.equals(docType) || OECDDocTypeIndicEnumType.OECD_13.equals(docType)) &&
           isNullOrEmpty(docSpec.getCorrDocRefId()))
      {
        errors.add("If a document type of corrected data or deletion of data is selected, then a corresponding document "
            + "reference ID must be set for element: " + elementID);
      }

      // The DocRefId presence check depends on the caller's checkDocRefIDs flag, unlike the
      // uniqueness check above.
      if (checkDocRefIDs && isNullOrEmpty(docSpec.getDocRefId()))
      {
          errors.add("Missing Document Reference ID for element: " + elementID);
      }

      // Called last, after all base DocSpec checks.
      validateManagedDocSpec(docSpec, checkTIN, checkDocRefIDs, elementID, errors);
    }
  }

  // ----------------------------------------------------------------
  //   CRS rules (overrides)
  // ----------------------------------------------------------------
  @Override
  public TinRules tinRule() { return TinRules.DEFAULT; }

  /**
   * Fixed DEFAULT file naming rule for this class; subclasses may override it.
   */
  @Override
  public FileNamingRules fileNameRule() { return FileNamingRules.DEFAULT; }

  // ----------------------------------------------------------------
  //   ID rules
  // ----------------------------------------------------------------
  @Override
  public DocRefIdRules getDocRefIDRule() { return DocRefIdRules.CRS; }

  /**
   * The account holder and Reporting FI rules return getDocRefIDRule(), so overriding that one
   * method changes all three.
   */
  @Override
  public DocRefIdRules getAccountHolderDocRefIDRule() { return this.getDocRefIDRule(); }

  @Override
  public DocRefIdRules getReportingFIDocRefIDRule() { return this.getDocRefIDRule(); }

  /**
   * Fixed CRS MessageRefId rule for this class; subclasses may override it.
   */
  @Override
  public MessageRefIdRules getMsgRefIDRule() { return MessageRefIdRules.CRS; }
}
