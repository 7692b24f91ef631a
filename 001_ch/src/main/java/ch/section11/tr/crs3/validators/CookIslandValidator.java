/*
 * Cook Islands IGOR rules layered on the shared CRS validator, with CK and NZD as defaults and the
 * FATCA GIIN TIN rule. Each override appends plain messages to the errors list passed in. The
 * receiving country and every ReportingFI residence country must be CK. Reporting-group,
 * correction and test-DocSpec checks are delegated to ValidatorUtils. Individuals and controlling
 * persons share a birth-date range check, and only individuals also get the whitespace-only TIN
 * check.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.xml.XMLUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

/**
 * Cook Islands XML validator.
 */

public class CookIslandValidator extends AbstractBaseCRSValidator {
  
  //-Getters-------------------------------------------------------------------
  
  @Override
  public String getName() {
    return "Cook Islands";
  }
  
  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.CK;
  }
  
  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.NZD;
  }
  
  //-TIN----------------------------------------------------------------------
  
  @Override
  public TinRules tinRule() {
    return TinRules.FATCA_GIIN;
  }
  
  //-managed---------------------------------------------------------------------
  
  @Override
  protected void validateManagedMessageSpec(final MessageSpecType msgSpec,
                                            final List<String> errors) {
    // A null MessageSpec skips both the transmitting-country note and the receiving-country check.
    if(Objects.nonNull(msgSpec)) {
      
      /* IGOR checks on the MessageSpec */
      
      /* TransmittingCountry element - note for the Cook Islands */
      ValidatorUtils.igorTransmittingCountryNote(msgSpec, CountryCodeType.CK, errors);
      
      /* Receiving Country Code must be set to CK  */
      
      CountryCodeType recCC = msgSpec.getReceivingCountry();
      // A missing receiving country fails in the same way as any code other than CK.
      if(!Objects.nonNull(recCC) || !CountryCodeType.CK.equals(recCC)) {
        errors.add("Receiving Country Code must be set to CK.");
      }
    }
  }
  
  //-managedReportingFI---------------------------------------------------------------------
  
  @Override
  protected boolean requiresReportingFiResCountryCode() {
    // Answers false to the base hook; the CK residence rule is enforced in
    // validateManagedReportingFI instead.
    return false;
  }
  
  @Override
  protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFI,
                                            final boolean checkTIN,
                                            final boolean checkDocRefIDs,
                                            final List<String> errors) {
    // A null ReportingFI yields no message.
    if(Objects.isNull(repFI)) {
      return;
    }
    
    // Starting from false makes an empty list fail. Each code is then ANDed in, so [CK] passes
    // while [CK, NZ] gives true & false = false and one error naming the institution.
    boolean ok = !repFI.getResCountryCode().isEmpty();
    
    for(CountryCodeType cc : repFI.getResCountryCode()) {
      ok &= CountryCodeType.CK.equals(cc);
    }
    
    if(!ok) {
      errors.add("ReportingFI ResCountryCode must be provided and must be CK (IGOR validation rule 1): "
          + crsUtils.getReportingFiName(repFI));
    }
  }
  
  //-ReportingGroups---------------------------------------------------------------------
  
  @Override
  protected void validateManagedCrsBody(final CrsBodyType crsBody,
                                        final boolean checkTIN,
                                        final boolean checkDocRefIDs,
                                        final List<String> errors) {
    /* IGOR checks on the reporting groups */
    ValidatorUtils.checkIgorReportingGroup(crsBody, errors);
  }
  
  //-DocSpec---------------------------------------------------------------------
  
  @Override
  protected void validateDocSpec(final DocSpecType docSpec,
                                 final List<String> errors,
                                 final CrsMessageTypeIndicEnumType msgType,
                                 final String elementID,
                                 final boolean checkTIN,
                                 final boolean checkDocRefIDs,
                                 final boolean reportingFI) {
    /* the message type is not passed on to the base validation */
    super.validateDocSpec(docSpec, errors, null, elementID, checkTIN, checkDocRefIDs, reportingFI);
  }
  
  /**
   * The test DocTypeIndic check is delegated with the jurisdiction text and element ID, which
   * ValidatorUtils uses for its messages.
   */
  @Override
  protected void validateManagedDocSpec(final DocSpecType docSpec,
                                        final boolean checkTIN,
                                        final boolean checkDocRefIDs,
                                        final String elementID,
                                        final List<String> errors) {
    ValidatorUtils.checkIgorTestDocType(docSpec, "the Cook Islands", elementID, errors);
  }
  
  //---------------------------------------------------------------------------
  
  @Override
  protected void validateManaged(final CRSOECD crsDoc,
                                 final boolean checkTIN,
                                 final boolean checkDocRefIDs,
                                 final List<String> errors) {
    
    /* IGOR checks on corrections */
    ValidatorUtils.checkIgorCorrections(crsDoc, crsUtils::getReportingFiName, errors);
  }
  
  //---------------------------------------------------------------------------
  
  @Override
  protected void validateManagedIndividual(final PersonPartyType person,
                                           final boolean checkTIN,
                                           final boolean checkDocRefIDs,
                                           final List<String> errors) {
    // Individuals get the birth-date check first, then one rule 9 message per blank TIN.
    checkBirthDate(person, errors);
    
    /* Rule 9: the TIN element must not consist only of whitespace - omit it if no TIN
     * is available instead. */
    for(String issuedBy : ValidatorUtils.blankTins(person)) {
      // blankValueMessage receives two wordings, an omit-it instruction and a rejection notice,
      // and picks between them itself. Both name the person and the TIN issuer.
      errors.add(blankValueMessage(
          "The TIN element must not consist only of whitespace - omit it if no TIN is"
              + " available (IGOR validation rule 9): " + crsUtils.getIndividualName(person)
              + ", issued by " + issuedBy,
          "TIN element consisting only of whitespace (rejected by IGOR validation rule 9): "
              + crsUtils.getIndividualName(person) + ", issued by " + issuedBy));
    }
  }
  
  /**
   * Controlling persons get only the birth-date check, not the whitespace-only TIN check.
   */
  @Override
  protected void validateManagedCPIndividual(final PersonPartyType person,
                                             final boolean checkTIN,
                                             final boolean checkDocRefIDs,
                                             final List<String> errors) {
    checkBirthDate(person, errors);
  }
  
  //---------------------------------------------------------------------------
  
  private void checkBirthDate(final PersonPartyType person,
                              final List<String> errors) {
    
    /* Birth date must not be earlier than 1900 and must not be after the current year  */
    if(!Objects.isNull(person)
        && !Objects.isNull(person.getBirthInfo())) {
      
      // A null person or BirthInfo skips the check, and a null converted date returns without a
      // message.
      LocalDate bDate = XMLUtils.createFromXMLGregorianCalendar(
          person.getBirthInfo().getBirthDate());
      
      if(Objects.isNull(bDate)) {
        return;
      }
      
      // The lower bound is inclusive: 1900-01-01 passes, 1899-12-31 fails. The upper check
      // compares years only, so a later date in the current year passes, while any date in the
      // next year fails. The else-if keeps it to one message per person, and LocalDate.now() uses
      // the system clock and default zone.
      if(LocalDate.of(1900, 1, 1).isAfter(bDate)) {
        errors.add("Date of birth must not be earlier than 1900 (IGOR validation rule 8): "
            + crsUtils.getIndividualName(person));
      } else if(bDate.getYear() > LocalDate.now().getYear()) {
        errors.add("Date of birth must not be after the current year (IGOR validation rule 8): "
            + crsUtils.getIndividualName(person));
      }
    }
    
  }
  
  //---------------------------------------------------------------------------
  
}
