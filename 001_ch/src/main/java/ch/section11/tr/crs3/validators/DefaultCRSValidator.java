package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;

/**
 * {@link DefaultCRSValidator} is used for file types
 * that do not have a specific validator associated with them.
 */

public class DefaultCRSValidator extends AbstractBaseCRSValidator {
  
  //-Getters-------------------------------------------------------------------
  
  @Override
  public CountryCodeType getDefaultCountryCode() {
    // No jurisdiction applies here, so no default country or default currency exists, and callers
    // receive null for both.
    return null;
  }
  
  @Override
  public CurrCodeType getDefaultCurrencyCode() {
    return null;
  }
  
  @Override
  public String getName() {
    return "Default";
  }
  
}
