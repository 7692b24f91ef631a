/*
 * Writes notification XML into a temporary file, asks XMLUtils for its notification type and
 * version, then reads its fields with the extractors for that version. All cases share one header
 * template, with the notification code filled in through String.format. getNotificationType
 * reports problems by appending to the StringBuilder it is given. An empty builder after the call
 * therefore means no error, and a header that breaks the schema must give the unknown type
 * together with a non-empty message.
 */
package ch.section11.tr.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading an IDES notification: its type is found by schema validation, then its content is read
 * with the classes of that version.
 */
class IdesNotificationTest {

    /**
     * The %s takes the notification code, such as NVF or NDC, so the headers of the tests differ
     * only there.
     */
    private static final String HEADER = "  <FATCANotificationHeaderGrp>\n"
            + "    <FATCANotificationCreateTs>2025-03-01T10:00:00Z</FATCANotificationCreateTs>\n"
            + "    <FATCANotificationRefId>N-0001</FATCANotificationRefId>\n"
            + "    <FATCANotificationCd>%s</FATCANotificationCd>\n"
            + "    <FATCAEntitySenderId>000000.00000.TA.840</FATCAEntitySenderId>\n"
            + "    <FATCAEntityReceiverId>A1B2C3.00000.LE.756</FATCAEntityReceiverId>\n"
            + "  </FATCANotificationHeaderGrp>\n";

    @TempDir
    Path tmp;

    private final XMLUtils xmlUtils = new XMLUtils();

    /**
     * Each test writes the same file name into its own temporary directory.
     */
    private File write(String xml) throws Exception {
        File file = tmp.resolve("notification.xml").toFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void readsAValidFileNotificationWithRecordErrors() throws Exception {
        File file = write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<FATCAValidFileNotification xmlns=\"urn:fatca:fatcanotificationbase\" version=\"2.5\">\n"
                + String.format(HEADER, "NVF")
                + "  <FATCARecordErrorGrp>\n"
                + "    <PotentialEffectTxt>Records were not accepted.</PotentialEffectTxt>\n"
                + "    <FATCARecordErrorFIGrp>\n"
                + "      <ReportingFIGIIN>A1B2C3.00000.LE.756</ReportingFIGIIN>\n"
                + "      <FATCARecordErrorDetailGrp>\n"
                + "        <FATCAReportTypeCd>ACCOUNT_REPORT</FATCAReportTypeCd>\n"
                + "        <DocRefId>A1B2C3.00000.LE.756.1</DocRefId>\n"
                + "      </FATCARecordErrorDetailGrp>\n"
                + "    </FATCARecordErrorFIGrp>\n"
                + "  </FATCARecordErrorGrp>\n"
                + "</FATCAValidFileNotification>\n");
        StringBuilder errorMessage = new StringBuilder();

        // A valid-file root with version 2.5 must map to the 2.5 valid type, and nothing may be
        // appended to the error builder.
        assertEquals(XMLUtils.VALID_TYPE_v2_5, xmlUtils.getNotificationType(file.getPath(), errorMessage));
        assertEquals("", errorMessage.toString());
        assertEquals("NVF", xmlUtils.extractNotificationCodeFromValidFile_v2_5(file));
        // The expected value is exactly the PotentialEffectTxt. Neither the FI group nor the
        // detail group appears in the extracted text.
        assertEquals("Records were not accepted.", xmlUtils.extractErrorGroupFromValidFile_v2_5(file));
    }

    @Test
    void readsTheActionOfAFileErrorNotification() throws Exception {
        File file = write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<FATCAFileErrorNotification xmlns=\"urn:fatca:fatcanotificationbase\" version=\"2.3\">\n"
                + String.format(HEADER, "NDC")
                + "  <NotificationContentTxt>The file could not be decrypted.</NotificationContentTxt>\n"
                + "  <ActionRequestedGrp>\n"
                + "    <ActionRequestedTxt>Send the file again.</ActionRequestedTxt>\n"
                + "    <ActionRequestedDueDateTxt>2025-04-01</ActionRequestedDueDateTxt>\n"
                + "  </ActionRequestedGrp>\n"
                + "</FATCAFileErrorNotification>\n");

        assertEquals(XMLUtils.ERROR_TYPE_v2_3, xmlUtils.getNotificationType(file.getPath(), new StringBuilder()));
        assertEquals("The file could not be decrypted.", xmlUtils.extractNotificationContentFromErrorFile_v2_3(file));
        // The action is built as the due-date line, then the platform line separator, then the
        // requested text. The expected string therefore depends on the operating system it runs
        // on.
        assertEquals("Due Date: 2025-04-01" + System.lineSeparator() + "Send the file again.",
                xmlUtils.extractNotificationActionFromErrorFile_v2_3(file));
    }

    @Test
    void aBrokenNotificationIsNotRecognised() throws Exception {
        File file = write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<FATCAValidFileNotification xmlns=\"urn:fatca:fatcanotificationbase\" version=\"2.5\">\n"
                + String.format(HEADER, "NVF").replace("FATCAEntitySenderId", "FATCAEntitySender")
                + "</FATCAValidFileNotification>\n");
        StringBuilder errorMessage = new StringBuilder();

        assertEquals(XMLUtils.UNKNOWN_TYPE, xmlUtils.getNotificationType(file.getPath(), errorMessage));
        assertFalse(errorMessage.toString().isEmpty());
    }
}
