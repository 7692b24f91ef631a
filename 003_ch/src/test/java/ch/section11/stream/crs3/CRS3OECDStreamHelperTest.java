package ch.section11.stream.crs3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.MessageTypeEnumType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.ObjectFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A CRS 3.0 report written by the stream helper is schema valid, with the reserved characters of
 * the data escaped and characters XML does not allow removed.
 */
class CRS3OECDStreamHelperTest {

    @TempDir
    Path dir;

    @Test
    void exportsSchemaValidCrsXml() throws Exception {
        Crs3Utils utils = new Crs3Utils();
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errors = new ArrayList<>();

        CRSOECD crs = oFac.createCRSOECD();
        crs.setVersion("3.0");
        crs.setMessageSpec(utils.generateMessageTypeSpec("CHE-123.456.789", CountryCodeType.CH, CountryCodeType.DE,
                "2024-12-31", "CH2024DE-0001", null, MessageTypeEnumType.CRS, CrsMessageTypeIndicEnumType.CRS_701,
                null, null, errors));
        CrsBodyType body = oFac.createCrsBodyType();
        body.setReportingFI(utils.createCorrectableReportOrganisationType("Bank & Co <AG>\u0007", List.of(CountryCodeType.CH),
                new ArrayList<>(), "Bahnhofstrasse 1, 8001 Zurich", null, CountryCodeType.CH, "CH2024DE-0001-FI", null, null,
                OECDDocTypeIndicEnumType.OECD_1, OECDNameTypeEnumType.OECD_207, OECDLegalAddressTypeEnumType.OECD_304));
        body.getReportingGroup().add(oFac.createCrsBodyTypeReportingGroup());
        crs.getCrsBody().add(body);

        File xml = dir.resolve("crs.xml").toFile();
        CRS3OECDStreamHelper helper = new CRS3OECDStreamHelper();
        helper.setCrsVersion("3.0");
        boolean ok = helper.exportPayload(crs, xml, errors);

        // the removed control character is reported as a warning, nothing else
        assertEquals(1, errors.size(), errors.toString());
        assertTrue(errors.get(0).startsWith("WARNING: "), errors.toString());
        assertTrue(ok);
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(">Bank &amp; Co &lt;AG&gt;</"), text);
        assertTrue(text.contains("CRS701"), text);
    }
}
