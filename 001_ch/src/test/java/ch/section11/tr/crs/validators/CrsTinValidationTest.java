/*
 * Tests pass single TINs through DefaultCRSValidator's individual check and compare the TIN
 * messages it produces. The helper builds a person holding nothing but one TIN, so the cases
 * differ only in issuer and value.
 */
package ch.section11.tr.crs.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.TINType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The TIN of an individual goes through the EU TIN check when a CRS (1.0) validator checks the
 * person: a valid TIN passes, a TIN with a wrong check digit, structure or pattern is refused.
 */
class CrsTinValidationTest {

    private static List<String> tinErrors(CountryCodeType issuedBy, String tin) {
        ObjectFactory oFac = new ObjectFactory();
        PersonPartyType person = oFac.createPersonPartyType();
        TINType tinType = oFac.createTINType();
        tinType.setValue(tin);
        tinType.setIssuedBy(issuedBy);
        person.getTIN().add(tinType);
        List<String> errors = new ArrayList<>();
        new DefaultCRSValidator().validateCPIndividual(person, true, false, errors);
        // Keeps only messages that mention TIN and drops whatever the validator reports about the
        // otherwise empty person, so the assertions see TIN results alone.
        return errors.stream().filter(e -> e.contains("TIN")).collect(Collectors.toList());
    }

    @Test
    void validTinPassesAWrongCheckDigitOrLengthIsRefused() {
        assertEquals(List.of(), tinErrors(CountryCodeType.DE, "86095742719"));
        // This value differs from the accepted one only in the last digit, so the check-digit
        // failure alone produces the syntax error.
        assertEquals(List.of("Invalid TIN syntax for: 86095742718 issued by DE"), tinErrors(CountryCodeType.DE, "86095742718"));
        // right check digit, but no digit repeated in the first ten
        assertEquals(List.of("Invalid TIN syntax for: 12345678903 issued by DE"), tinErrors(CountryCodeType.DE, "12345678903"));
        // An eight-digit Dutch value fails on length; the test checks only the message prefix, not
        // its full text.
        List<String> errors = tinErrors(CountryCodeType.NL, "11122233");
        assertTrue(errors.size() == 1 && errors.get(0).startsWith("Invalid TIN length"), errors.toString());
    }
}
