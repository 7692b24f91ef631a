/*
 * Unit tests call two country validators directly on hand-built JAXB objects and inspect the error
 * list each one appends to. Each test builds a fresh list, so any message found there came from
 * the single call under test.
 */
package ch.section11.tr.crs.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.PersonPartyType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Country rules of the CRS (1.0) validators: Singapore takes its home code SG for an undocumented
 * individual, and the Cayman Islands refuse a DocRefId that does not follow their format.
 */
class CountryRulesTest {

    @Test
    void singaporeAcceptsTheHomeCodeOfAnUndocumentedIndividual() {
        PersonPartyType person = new ObjectFactory().createPersonPartyType();
        // The person carries only the residence code SG, so other messages may appear; the
        // assertion rules out just one that names the jurisdiction list.
        person.getResCountryCode().add(CountryCodeType.SG);
        List<String> errors = new ArrayList<>();
        new SingaporeValidator().validateIndividual(person, false, false, errors);
        assertTrue(errors.stream().noneMatch(e -> e.contains("jurisdiction list")), errors.toString());
    }

    @Test
    void caymanRefusesAMalformedDocRefId() {
        DocSpecType docSpec = new ObjectFactory().createDocSpecType();
        docSpec.setDocRefId("2024-0001");
        docSpec.setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
        List<String> errors = new ArrayList<>();
        new CaymenValidator().validateManagedDocSpec(docSpec, false, true, "account", errors);
        // Exactly one message, quoting the DocRefId as given, is expected; any further error fails
        // the equality.
        assertEquals(List.of("The DocRefId does not match the required format: 2024-0001"), errors);
    }
}
