/*
 * Gives the inherited base validator Japan's name, default country JP and default currency JPY,
 * and adds no checks of its own.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;

public class JapanValidator extends AbstractBaseCRSValidator {

    @Override
    public String getName() {
        return "Japan";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.JP;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.JPY;
    }

}
