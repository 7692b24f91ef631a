/*
 * Tests the CN CRS export end to end. report() builds a payload from CNCRSUtils helpers and the
 * ObjectFactory, exportPayload writes and checks it, and importPayload reads it back. Each step
 * reports problems by adding text to an error list, and the tests assert on that list as well as
 * on the boolean results.
 */
package ch.section11.tr.crs.cn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CN CRS export: a report built with the module's helpers, written by CNCRSUtils and checked
 * against the CNCRS schema.
 */
class CNCRSExportTest {

    /**
     * JUnit supplies a fresh temporary directory for each test, so both tests can reuse the file
     * name cncrs.xml.
     */
    @TempDir
    Path tmp;

    private final CNCRSUtils cnUtils = new CNCRSUtils();

    /**
     * The message reference id is the only varying input, so each test decides whether the report
     * is valid. Builder problems fail here, before any export.
     */
    private CNCRS report(String messageRefId) throws Exception {
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errors = new ArrayList<>();
        MessageHeaderType header = cnUtils.generateMessageHeader("REP01", "FI0000000000001", MessageTypeEnumType.CRS_701,
                messageRefId, "2024-12-31", errors);
        // Fixes the header timestamp so every run writes the same value.
        header.setTmstp(DatatypeFactory.newInstance().newXMLGregorianCalendar("2025-03-01T10:00:00"));

        NamePersonType name = cnUtils.generateNamePersonType("Wei", null, "Zhang", null, OECDNameTypeEnumType.OECD_202, null,
                null, null, null, null, "张伟");
        BirthInfoType birth = cnUtils.generateBirthInfo(DatatypeFactory.newInstance().newXMLGregorianCalendar("1980-05-01"),
                "Beijing", null, CountryCodeType.CN, null);
        PersonPartyType person = cnUtils.generatePersonPartyType(
                Collections.singletonList(cnUtils.generateINType("110101198005010011", CountryCodeType.CN, "TIN")),
                "1 Main Street, Beijing", null, null, null, name, CountryCodeType.CN, GenderEnumType.M, null, null, null,
                Collections.singletonList(CountryCodeType.DE), null, birth, null, OECDLegalAddressTypeEnumType.OECD_302);
        DocSpecType docSpec = oFac.createDocSpecType();
        docSpec.setDocTypeIndic(DocTypeIndicEnumType.R_1);
        docSpec.setDocRefId("FI0000000000001-2024-0001");
        MonAmntType balance = oFac.createMonAmntType();
        balance.setValue(new BigDecimal("5000.00"));
        balance.setCurrCode(CurrCodeType.CNY);
        // AccountTreatmentType.P is passed here and must come back from getDueDiligenceInd in
        // writesAndReadsReport.
        AccountReportType account = cnUtils.generateAccountReportType("6222000000000001", balance, false, true,
                AccountTreatmentType.P,
                Collections.singletonList(cnUtils.generatePaymentType(PaymentTypeEnumType.CRS_502, new BigDecimal("20.00"),
                        CurrCodeType.CNY)),
                person, null, null, docSpec, AccountHolderTypeEnumType.CRS_102, null, errors);

        CNCRS payload = oFac.createCNCRS();
        payload.setVersion("1.0");
        payload.setMessageHeader(header);
        CNCRS.ReportingGroup group = oFac.createCNCRSReportingGroup();
        group.getAccountReport().add(account);
        payload.getReportingGroup().add(group);
        // Only the helpers' own list is checked here; export errors go to the list each test
        // passes in.
        assertTrue(errors.isEmpty(), errors.toString());
        return payload;
    }

    @Test
    void writesAndReadsReport() throws Exception {
        File file = tmp.resolve("cncrs.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();

        // The id is 2 + 14 + 13 = 29 characters long, the length this export accepts.
        assertTrue(cnUtils.exportPayload(report("RE" + "FI000000000001" + "2025P00000001"), file, errors), errors.toString());

        CNCRS back = cnUtils.importPayload(file, 0, errors);
        AccountReportType account = back.getReportingGroup().get(0).getAccountReport().get(0);
        assertEquals("6222000000000001", account.getAccountNumber());
        assertEquals(AccountTreatmentType.P, account.getDueDiligenceInd());
        // The Chinese name must survive writing and reading unchanged, which exercises the file's
        // character encoding.
        assertEquals("张伟", account.getAccountHolder().getIndividual().getName().get(0).getNameCN());
    }

    @Test
    void messageRefIdOfWrongLengthFailsTheSchema() throws Exception {
        File file = tmp.resolve("cncrs.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();

        // Here the last part has 9 characters instead of 13, so the id is 25 characters long and
        // export must return false.
        assertFalse(cnUtils.exportPayload(report("RE" + "FI000000000001" + "2025P0001"), file, errors));
        // The failure must be reported through the error list and must name the MessageRefId
        // element.
        assertTrue(errors.stream().anyMatch(e -> e.contains("MessageRefId")), errors.toString());
    }
}
