/*
 * Cyprus settings for the shared CRS validator: default country CY, currency EUR, and the
 * Cyprus-specific CRS_CY format rules for DocRefIDs and the MessageRefID.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

/**
 * Cyprus XML validator.
 */

public class CyprusValidator extends AbstractBaseCRSValidator {
  
  //-Getters-------------------------------------------------------------------
  
  @Override
  public String getName() {
    return "Cyprus";
  }
  
  @Override
  public CountryCodeType getDefaultCountryCode() {
    return CountryCodeType.CY;
  }
  
  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return CurrCodeType.EUR;
  }
  
  //-Validation Rules----------------------------------------------------------
  
  @Override
  public DocRefIdRules getDocRefIDRule() {
    // The general, ReportingFI and account-holder DocRefID getters all return the same CRS_CY
    // rule, so the three reference kinds are validated alike.
    return DocRefIdRules.CRS_CY;
  }
  
  @Override
  public DocRefIdRules getReportingFIDocRefIDRule() {
    return DocRefIdRules.CRS_CY;
  }
  
  @Override
  public DocRefIdRules getAccountHolderDocRefIDRule() {
    return DocRefIdRules.CRS_CY;
  }
  
  //-------------------------------------------------------------------------

  @Override
  public MessageRefIdRules getMsgRefIDRule() {
    // The MessageRefID uses its own CRS_CY rule from MessageRefIdRules, separate from the DocRefID
    // rule.
    return MessageRefIdRules.CRS_CY;
  }
  
}
