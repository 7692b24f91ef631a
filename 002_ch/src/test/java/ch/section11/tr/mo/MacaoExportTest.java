/*
 * Tests the Macao return export in two schema versions. report(version) builds one payload with
 * MacaoUtils and MOUtils, adding the version 1.4 fields through MoAccountReportV14Fields.
 * exportPayload writes the payload and loadMOAEOIFile reads it back. The version given to report
 * decides what reaches the file: 1.4 keeps those fields, while 1.3 must drop them and still
 * export.
 */
package ch.section11.tr.mo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.crs.mo.MOUtils;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crs.mo.MoAccountReportV14Fields;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MO CRS export: a return built with the module's helpers, written by MacaoUtils and checked
 * against the schema of its version.
 */
class MacaoExportTest {

    /**
     * Used both as the message reference id and as the output file name, MESSAGE_REF_ID.xml.
     */
    private static final String MESSAGE_REF_ID = "2024MO000000000001";

    @TempDir
    Path tmp;

    /**
     * Both helpers are per test instance. Here MacaoUtils builds the spec and account and does the
     * export, and MOUtils builds the name, person, TIN and payment.
     */
    private final MacaoUtils macaoUtils = new MacaoUtils();
    private final MOUtils moUtils = new MOUtils();

    /**
     * The version text, such as "1.4", becomes the payload's BigDecimal version; helper errors
     * fail the test before it returns.
     */
    private MOAEOI report(String version) throws Exception {
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errors = new ArrayList<>();
        MessageSpecType spec = macaoUtils.generateMessageTypeSpec("AB12345", "Bank of Macao", CrsMessageTypeIndicEnumType.CRS_701,
                MESSAGE_REF_ID, "2024", null, "Contact 123", errors);
        // Fixes the timestamp so every run writes the same value.
        spec.setTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar("2025-03-01T10:00:00"));

        NamePersonType name = moUtils.generateNamePersonType("Ana", null, "Lei", null, OECDNameTypeEnumType.OECD_202, null, null,
                null, null, null);
        PersonPartyType person = moUtils.generatePersonPartyType(null,
                Collections.singletonList(moUtils.generateCrsTinType("123456789", "CH")), "Rua 1, Macao", null,
                CountryCodeType.MO, name, CountryCodeType.CH);
        DocSpecType docSpec = oFac.createDocSpecType();
        docSpec.setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
        docSpec.setDocRefId("MO2024-0001");
        MonAmntType balance = oFac.createMonAmntType();
        balance.setValue(new BigDecimal("1000.00"));
        balance.setCurrCode(CurrCodeType.USD);
        // The setters return the object, so they chain; these are the fields that only version 1.4
        // keeps.
        MoAccountReportV14Fields v14 = new MoAccountReportV14Fields().setSelfCert(CrsSelfCertEnumType.CRS_901)
                .setDDProcedure(OpeningDateEnumType.CRS_1202).setAccountType(CrsAccountTypeEnumType.CRS_1101);
        // v14 is passed last, so the account carries the 1.4 fields whatever version is set on the
        // payload later.
        CorrectableAccountReportType account = macaoUtils.generateCorrectableAccountReportType(balance, "ACC-1", docSpec, null,
                Collections.singletonList(moUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_502, new BigDecimal("12.5"),
                        CurrCodeType.USD)),
                person, null, null, AcctNumberTypeEnumType.OECD_605, false, false, false, v14);

        CrsBodyType body = oFac.createCrsBodyType();
        // The body holds a single reporting group, not a list, so the group is set first and then
        // filled.
        body.setReportingGroup(oFac.createCrsBodyTypeReportingGroup());
        body.getReportingGroup().getAccountReport().add(account);
        MOAEOI payload = oFac.createMOAEOI();
        payload.setVersion(new BigDecimal(version));
        payload.setMessageSpec(spec);
        payload.setCrsBody(body);
        assertTrue(errors.isEmpty(), errors.toString());
        return payload;
    }

    @Test
    void writesAndReadsVersion14Return() throws Exception {
        File file = tmp.resolve(MESSAGE_REF_ID + ".xml").toFile();
        ArrayList<String> errors = new ArrayList<>();

        // Version 1.4 must export with no entries in the error list.
        assertTrue(macaoUtils.exportPayload(report("1.4"), file, errors), errors.toString());
        assertTrue(errors.isEmpty(), errors.toString());

        MOAEOI back = macaoUtils.loadMOAEOIFile(file, errors);
        CorrectableAccountReportType account = back.getCrsBody().getReportingGroup().getAccountReport().get(0);
        assertEquals("ACC-1", account.getAccountNumber().getValue());
        // The DD procedure set through v14 must survive the round trip.
        assertEquals(OpeningDateEnumType.CRS_1202, account.getDDProcedure());
        assertEquals(CountryCodeType.CH, account.getAccountHolder().getIndividual().getResCountryCode().get(0));
    }

    @Test
    void olderVersionDropsTheVersion14FieldsItsSchemaRejects() throws Exception {
        File file = tmp.resolve(MESSAGE_REF_ID + ".xml").toFile();
        ArrayList<String> errors = new ArrayList<>();

        // Export of the older version must still succeed; only the result is checked, not the
        // error list.
        assertTrue(macaoUtils.exportPayload(report("1.3"), file, errors), errors.toString());

        CorrectableAccountReportType account = macaoUtils.loadMOAEOIFile(file, errors).getCrsBody().getReportingGroup()
                .getAccountReport().get(0);
        // Both v14 values set in report() must be absent from the 1.3 file, so they read back as
        // null; SelfCert is read from the account holder.
        assertNull(account.getDDProcedure());
        assertNull(account.getAccountHolder().getSelfCert());
    }
}
