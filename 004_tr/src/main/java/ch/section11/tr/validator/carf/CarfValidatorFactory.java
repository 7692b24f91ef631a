/*
 * Picks a CARF validator by country; every country code, and also null, yields a new
 * OecdCarfV1Validator instance.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.CountryCodeType;

public class CarfValidatorFactory {

	public static CarfValidator createValidator(CountryCodeType countryCode) {
		
		if (countryCode != null) {
			switch (countryCode) {
				default:
					return new OecdCarfV1Validator();
			}
		} else {
			return new OecdCarfV1Validator();
		}

	}
	
}
