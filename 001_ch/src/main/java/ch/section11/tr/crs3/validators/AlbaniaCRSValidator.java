/*
 * Supplies the Albanian settings to the base CRS validator: country AL, currency ALL, and the AL
 * TIN, DocRefId and MessageRefId rules. It adds one managed check that visits the character values
 * reached by walkCharacterValuesLocated and records each one containing characters flagged by
 * ItalyValidator.nonAsciiCharacters.
 */
package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator for revenue authority Albania
 *
 */
public class AlbaniaCRSValidator extends AbstractBaseCRSValidator {

	private static final Logger logger = LoggerFactory.getLogger(AlbaniaCRSValidator.class);

	@Override
	public String getName() {
		return "Albania";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.AL;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.ALL;
	}

	@Override
	public TinRules tinRule() {
		return TinRules.AL_TIN;
	}

	@Override
	public DocRefIdRules getAccountHolderDocRefIDRule() {
		return DocRefIdRules.CRS_AL_AR;
	}

	@Override
	public DocRefIdRules getReportingFIDocRefIDRule() {
		return DocRefIdRules.CRS_AL_FI;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_AL;
	}

	/**
	 * The TIN and DocRef flags are ignored, so the character-set scan runs whatever they are set
	 * to.
	 */
	@Override
	protected void validateManaged(CRSOECD in, boolean testTin, boolean testDocRef, List<String> areaError) {
		validateCharSet(in, areaError);
	}

	private void validateCharSet(CRSOECD in, List<String> errors) {
		walkCharacterValuesLocated(in, (value, element, context, location) -> {
			// Only the trimmed value is checked, so leading or trailing whitespace is never
			// flagged.
			String txt = value.trim();
			char[] nonAscii = ItalyValidator.nonAsciiCharacters(txt);
			// One error per offending value lists all flagged characters together; the error list
			// also gets the full text, but the log line leaves the value out.
			if (nonAscii.length > 0) {
				String message = "Element: " + element + " contains invalid characters: "
						+ describeCharacters(nonAscii) + " in: " + txt + ", " + context;
				errors.add(message);
				logger.error("Element: " + element + " contains invalid characters: "
						+ describeCharacters(nonAscii) + ", " + context);
			}
			return null;
		});
	}

}
