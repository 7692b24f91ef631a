/*
 * Runs FicarfFileChecker on an in-memory FICARF document built to break three rules at once, and
 * checks that the error list names each of them.
 */
package ch.section11.tr.carf.finland;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.Year;

import org.junit.jupiter.api.Test;

/**
 * The FICARF file check finds a wrong business ID, a DocRefId used twice and a file not named
 * after its MessageRefId (a file that passes it: CarfDashboardTest).
 */
class FicarfFileCheckerTest {

    /**
     * The current year, but never one before FinlandCarf.FIRST_REPORTING_YEAR. For example, a
     * current year of 2025 with a first reporting year of 2026 gives "2026".
     */
    private static final String YEAR = Integer.toString(Math.max(Year.now().getValue(), FinlandCarf.FIRST_REPORTING_YEAR));

    @Test
    void wrongBusinessIdDuplicateDocRefIdAndFileNameAreErrors() {
        String mri = "FICARF_1234567-8_" + YEAR + "_00001";
        // Uses the MessageRefId built above, whose business ID the checker has to reject, and
        // repeats one DocRefId string to cause the duplicate error.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ficarf:FICARF xmlns:ficarf=\"urn:oecd:ties:ficarf:v1\" xmlns:stf=\"urn:oecd:ties:ficarfstf:v5\">"
                + "<ficarf:MessageSpec><ficarf:MessageRefId>" + mri + "</ficarf:MessageRefId></ficarf:MessageSpec>"
                + "<stf:DocRefId>" + mri + "_RCASP_001</stf:DocRefId><stf:DocRefId>" + mri + "_RCASP_001</stf:DocRefId>"
                + "</ficarf:FICARF>";

        // The name "report.xml" differs from the MessageRefId on purpose. Each assertion prints
        // the whole error list when it fails.
        FicarfFileChecker.Result result = new FicarfFileChecker().check(xml.getBytes(StandardCharsets.UTF_8), "report.xml");
        assertTrue(result.getErrors().stream().anyMatch(e -> e.contains("no valid business ID")), result.getErrors().toString());
        assertTrue(result.getErrors().stream().anyMatch(e -> e.contains("used more than once")), result.getErrors().toString());
        assertTrue(result.getErrors().stream().anyMatch(e -> e.contains("the file name must be the MessageRefId")),
                result.getErrors().toString());
    }
}
