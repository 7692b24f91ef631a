/*
 * Configures the shared CRS checks for Mauritius and adds no checks of its own. It uses the
 * generic CRS MessageRefID rule, CRS2 DocRefID rules for account holders, reporting FIs and
 * documents, the default file-name and TIN rules, and no default country or currency.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

public class MauritiusCRSValidator extends AbstractBaseCRSValidator {

	@Override
	public int getMaxAccountHolder() {
		return super.getMaxAccountHolder();
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS;
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return DocRefIdRules.CRS2;
	}

	@Override
	public FileNamingRules fileNameRule() {
		return FileNamingRules.DEFAULT;
	}

	@Override
	public TinRules tinRule() {
		return TinRules.DEFAULT;
	}

	/**
	 * Returns null, so no default country code is supplied, and the currency below is null as
	 * well; callers of these two methods must handle null.
	 */
	@Override
	public CountryCodeType getDefaultCountryCode() {
		return null;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return null;
	}

	@Override
	public String getName() {
		return "Mauritius";
	}

}
