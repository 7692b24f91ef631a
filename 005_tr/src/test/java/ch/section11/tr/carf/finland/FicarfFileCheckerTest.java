package ch.section11.tr.carf.finland;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.Year;

import org.junit.jupiter.api.Test;

class FicarfFileCheckerTest {

    private static final String YEAR = Integer.toString(Math.max(Year.now().getValue(), FinlandCarf.FIRST_REPORTING_YEAR));

    @Test
    void nilReportPassesUnderItsOwnNameOnly() {
        FicarfNilReport report = FicarfNilReport.forEntity("6606611-7", "Example Exchange Oy",
                "Jane Doe, +358 40 1234567, jane@example.com", YEAR, 1);
        byte[] xml = report.toXml().getBytes(StandardCharsets.UTF_8);

        FicarfFileChecker.Result ok = new FicarfFileChecker().check(xml, report.getFileName());
        assertTrue(ok.isValid(), ok.getMessages().toString());

        FicarfFileChecker.Result renamed = new FicarfFileChecker().check(xml, "report.xml");
        assertFalse(renamed.isValid());
    }

    @Test
    void wrongBusinessIdAndDuplicateDocRefIdAreErrors() {
        String mri = "FICARF_1234567-8_" + YEAR + "_00001";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ficarf:FICARF xmlns:ficarf=\"urn:oecd:ties:ficarf:v1\" xmlns:stf=\"urn:oecd:ties:ficarfstf:v5\">"
                + "<ficarf:MessageSpec><ficarf:MessageRefId>" + mri + "</ficarf:MessageRefId></ficarf:MessageSpec>"
                + "<stf:DocRefId>" + mri + "_RCASP_001</stf:DocRefId><stf:DocRefId>" + mri + "_RCASP_001</stf:DocRefId>"
                + "</ficarf:FICARF>";

        FicarfFileChecker.Result result = new FicarfFileChecker().check(xml.getBytes(StandardCharsets.UTF_8), mri + ".xml");
        assertTrue(result.getErrors().stream().anyMatch(e -> e.contains("no valid business ID")), result.getErrors().toString());
        assertTrue(result.getErrors().stream().anyMatch(e -> e.contains("used more than once")), result.getErrors().toString());
    }
}
