/*
 * Tests pass Danish TINs through the CRS 3.0 DefaultCRSValidator. Notes are told apart from errors
 * by the NOTE_PREFIX that starts a note, since both kinds arrive in the same list.
 */
package ch.section11.tr.crs3.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.ObjectFactory;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The CRS 3.0 validators check a person's TIN with the EU TIN rules; a Danish CPR number that
 * fails only the modulus 11 check is a note, not an error.
 */
class Crs3TinValidationTest {

    private static List<String> tinMessages(CountryCodeType issuedBy, String tin) {
        ObjectFactory oFac = new ObjectFactory();
        PersonPartyType person = oFac.createPersonPartyType();
        TINType tinType = oFac.createTINType();
        tinType.setValue(tin);
        tinType.setIssuedBy(issuedBy);
        person.getTIN().add(tinType);
        List<String> errors = new ArrayList<>();
        new DefaultCRSValidator().validateCPIndividual(person, true, false, errors);
        // Notes land in the errors list too, so the TIN filter keeps them alongside real errors.
        return errors.stream().filter(e -> e.contains("TIN")).collect(Collectors.toList());
    }

    @Test
    void danishCheckDigitFailureIsOnlyANote() {
        assertEquals(List.of(), tinMessages(CountryCodeType.DK, "070761-4285"));
        // Unlike the accepted value, this one has no hyphen and a different last digit; the single
        // message it produces must start with NOTE_PREFIX.
        List<String> notes = tinMessages(CountryCodeType.DK, "0707614286");
        assertTrue(notes.size() == 1 && notes.get(0).startsWith(AbstractBaseValidator.NOTE_PREFIX), notes.toString());
        // This value shares its last four digits with the note case but differs in its leading
        // digits, and it yields a full syntax error rather than a note.
        assertEquals(List.of("Invalid TIN syntax for: 3213614286 issued by DK"), tinMessages(CountryCodeType.DK, "3213614286"));
    }
}
