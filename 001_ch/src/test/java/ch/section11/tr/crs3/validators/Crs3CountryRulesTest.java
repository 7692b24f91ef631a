/*
 * One test checks BVICRSValidator's Reporting FI rule on a newly created, entirely empty
 * organisation party.
 */
package ch.section11.tr.crs3.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.ObjectFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Country rules of the CRS 3.0 validators: for the British Virgin Islands the Reporting FI's tax
 * residence is optional.
 */
class Crs3CountryRulesTest {

    @Test
    void bviReportingFiWithoutTaxResidencePasses() {
        CorrectableOrganisationPartyType repFI = new ObjectFactory().createCorrectableOrganisationPartyType();
        List<String> errors = new ArrayList<>();
        new BVICRSValidator().validateManagedReportingFI(repFI, false, false, errors);
        // An empty list means neither the missing residence nor anything else about the empty
        // party produced a message.
        assertEquals(List.of(), errors);
    }
}
