/*
 * Configures the base CRS validator for Antigua and Barbuda with country AG, currency USD and the
 * CRS_AG message rule. Both the account-holder and the reporting-FI DocRefId rules delegate to
 * getDocRefIDRule, so changing that one method changes all three together.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

public class AntiguaAndBarudaValidator extends AbstractBaseCRSValidator {
	
	@Override
	public String getName() {
		return "Antigua and Barbuda";
	}
	
	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.AG;
	}
	
	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.USD;
	}
	
	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_AG;
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return getDocRefIDRule();
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_AG;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return getDocRefIDRule();
	}
}
