/*
 * Picks the CARF validator for a reporting scope: LI and FI get their own validators, and any
 * other scope, including null, gets the OECD v1 validator.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.configuration.CarfReportingScope;

public class CarfValidatorFactory {

    public static CarfValidator createValidator(CarfReportingScope country){
        if (country == CarfReportingScope.LI) {
            return new LiechtensteinCarfValidator();
        } else if (country == CarfReportingScope.FI) {
            return new FinlandCarfValidator();
        } else {
            return new OecdCarfV1Validator();
        }
    }
}
