/*
 * Checks Malta CRS messages with the shared CRS checks plus one Malta rule: the Sending Company IN
 * in the message spec should be a nine-digit income tax number, otherwise a note is added to the
 * error list. The other methods set Malta's name, its defaults (MT, EUR) and its DocRefID and
 * MessageRefID rules.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Validator for Malta CRS documents (CRS 3.0).
 */
public class MaltaValidator extends AbstractBaseCRSValidator {

	/**
	 * Used with matches(), so the whole value must be exactly nine ASCII digits; "12345678" and
	 * "MT123456789" both fail.
	 */
	private static final Pattern MT_INCOME_TAX_NUMBER = Pattern.compile("[0-9]{9}");

	public static final String SENDING_COMPANY_IN_NOTE = "Note: Malta expects the Sending Company IN to be the Financial Institution's Malta Tax Identification Number, i.e. the"
			+ " 9-digit income tax number (Guidelines for the Implementation of the DAC2 and CRS into Maltese Legislation v1.6, 9.4.1 A), found: ";

	@Override
	public String getName() {
		return "Malta";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.MT;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_MT;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_MT;
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType msgSpec, List<String> errors) {
		// MT recommendation: Sending Company IN is the MT IT (income tax) number;
		// reported as a note rather than an error.
		if (!Objects.isNull(msgSpec) && !isNullOrEmpty(msgSpec.getSendingCompanyIN())) {
			// Trimming first lets " 123456789 " pass; null and empty values were already skipped
			// above, so they raise no note.
			var in = msgSpec.getSendingCompanyIN().trim();
			if (!MT_INCOME_TAX_NUMBER.matcher(in).matches()) {
				errors.add(SENDING_COMPANY_IN_NOTE + in);
			}
		}
	}
}
