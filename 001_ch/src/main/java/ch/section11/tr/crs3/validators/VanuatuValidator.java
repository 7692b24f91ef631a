/*
 * Sets up the base validator for Vanuatu, giving its name, the default country VU, the currency
 * USD and the Vanuatu rules for MessageRefId and DocRefId.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

/**
 * Country-specific validator for Vanuatu.
 */
public class VanuatuValidator extends AbstractBaseCRSValidator {

    @Override
    public String getName() {
        return "Vanuatu";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() {
        return CountryCodeType.VU;
    }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.USD;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_VU;
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        // Delegating here means that a change to getDocRefIDRule also applies to account holder
        // DocRefIds, and the Reporting FI rule below works the same way.
        return getDocRefIDRule();
    }

    @Override
    public DocRefIdRules getDocRefIDRule() {
        return DocRefIdRules.CRS_VU;
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return getDocRefIDRule();
    }
}
