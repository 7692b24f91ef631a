/*
 * Round-trip tests for the Hong Kong CRS 2 export. report() assembles one account report through
 * the HK helpers, exportPayload writes and schema-checks it, and loadAEOIReportFile reads it back
 * for the getter assertions. All helpers in a test share one errors list, which must stay empty.
 * The negative cases copy the exported file, alter its text, and check how validation or loading
 * responds.
 */
package ch.section11.tr.crs2.hk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.crs.hk.HKUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HK CRS export: a return built with the module's helpers, written and validated by
 * HKCrs2Utils against the Hong Kong schema, and read back.
 */
class HongKongExportTest {

    /**
     * Classpath location of the Hong Kong version 2 schema, handed to ValidateXMLCmd when the
     * tampered file is checked.
     */
    private static final String SCHEMA = "/ch/section11/tr/xsd/crs2/hk/HK_XMLSchema_v2.0.xsd";

    /**
     * JUnit supplies a fresh temporary directory for each test, so files written by one test never
     * reach another.
     */
    @TempDir
    Path tmp;

    private final HKCrs2Utils hkCrs2Utils = new HKCrs2Utils();
    private final HKUtils hkUtils = new HKUtils();

    /**
     * Builds a minimal return: a message spec, one individual holder with a single TIN and
     * residence, and one account with a balance of 1000.00 HKD and one payment of 12.5 HKD, all in
     * a single reporting group.
     */
    private AEOIReport report() throws Exception {
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errors = new ArrayList<>();
        MessageSpecType spec = hkCrs2Utils.generateMessageTypeSpec("AB12345", "Bank of Hong Kong", CrsMessageTypeIndicEnumType.CRS_701,
                "2024AB12345000001", "2024", null, "Contact 123", errors);
        // Sets a fixed timestamp in xs:dateTime lexical form, parsed by DatatypeFactory.
        spec.setTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar("2025-03-01T10:00:00"));

        NamePersonType name = hkUtils.generateNamePersonType("Mei", null, "Chan", null, OECDNameTypeEnumType.OECD_202, null, null,
                null, null, null);
        PersonPartyType person = hkUtils.generatePersonPartyType(null,
                Collections.singletonList(hkUtils.generateCrsTinType("756.1234.5678.97", CountryCodeType.CH)), "Bahnhofstrasse 1, Zurich",
                null, CountryCodeType.CH, name, Collections.singletonList(CountryCodeType.CH));
        DocSpecType docSpec = oFac.createDocSpecType();
        docSpec.setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
        docSpec.setDocRefId("2024AB12345000001-0001");
        MonAmntType balance = oFac.createMonAmntType();
        balance.setValue(new BigDecimal("1000.00"));
        balance.setCurrCode(CurrCodeType.HKD);
        CorrectableAccountReportType account = hkCrs2Utils.generateCorrectableAccountReportType(balance, "ACC-1", docSpec, null,
                Collections.singletonList(hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_502, new BigDecimal("12.5"), CurrCodeType.HKD)),
                person, null, null, AcctNumberTypeEnumType.OECD_605, false, false, false);

        CrsBodyType body = oFac.createCrsBodyType();
        // The reporting group is created and attached before accounts are added, because
        // getReportingGroup() would otherwise return null here.
        body.setReportingGroup(oFac.createCrsBodyTypeReportingGroup());
        body.getReportingGroup().getAccountReport().add(account);
        AEOIReport payload = oFac.createAEOIReport();
        payload.setVersion("2.0");
        payload.setMessageSpec(spec);
        payload.setCrsBody(body);
        // Fails at the build step if any helper reported a problem, before the export could hide
        // where it arose.
        assertTrue(errors.isEmpty(), errors.toString());
        return payload;
    }

    @Test
    void writesValidatesAndReadsAReturn() throws Exception {
        File file = tmp.resolve("hk.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();

        assertTrue(hkCrs2Utils.exportPayload(report(), file, errors), errors.toString());

        AEOIReport back = hkCrs2Utils.loadAEOIReportFile(file, errors);
        CorrectableAccountReportType account = back.getCrsBody().getReportingGroup().getAccountReport().get(0);
        assertEquals("ACC-1", hkCrs2Utils.getAcctHoldAccountNumber(account));
        // The holder name comes back as last name, a comma, then first name: Chan and Mei give
        // Chan, Mei.
        assertEquals("Chan, Mei", hkCrs2Utils.getAcctHoldName(account));
        // The balance string is the amount followed by the currency; the two decimals of 1000.00
        // survive the round trip.
        assertEquals("1000.00 HKD", hkCrs2Utils.getAcctHoldBalance(account));

        // a misspelt element does not pass the schema
        File wrong = tmp.resolve("wrong.xml").toFile();
        // String.replace changes every occurrence, opening and closing tags alike, so the copy
        // stays well-formed XML and fails only on the unknown element name.
        Files.write(wrong.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("AccountBalance", "AccountBalanc").getBytes(StandardCharsets.UTF_8));
        assertFalse(new ValidateXMLCmd().invoke(wrong.getPath(), SCHEMA, "resources/xsd/crs2/hk/HK_XMLSchema_v2.0.xsd", new ArrayList<>())
                .isValid());
    }

    @Test
    void readsAVersion1FileIntoTheVersion2Model() throws Exception {
        File file = tmp.resolve("hk.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();
        assertTrue(hkCrs2Utils.exportPayload(report(), file, errors), errors.toString());
        File v1 = tmp.resolve("hk1.xml").toFile();
        // Turns the export into a version 1 file by swapping the namespace URI and the version
        // attribute in the text.
        Files.write(v1.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("http://www.ird.gov.hk/AEOI/crs/v2", "http://www.ird.gov.hk/AEOI/crs/v1").replace("version=\"2.0\"", "version=\"1.0\"").getBytes(StandardCharsets.UTF_8));

        AEOIReport back = hkCrs2Utils.loadAEOIReportFile(v1, errors);

        assertTrue(errors.isEmpty(), errors.toString());
        // The loader returns a version 2 model even though the file declared 1.0.
        assertEquals("2.0", back.getVersion());
        assertEquals("ACC-1", hkCrs2Utils.getAcctHoldAccountNumber(back.getCrsBody().getReportingGroup().getAccountReport().get(0)));
    }
}
