/*
 * Drives the CA tab end to end. A CRS OECD file built by crs1 is written to the temp folder,
 * loaded through the Part XIX presenter, validated, and exported as a T619 return whose XML is
 * then searched for expected elements. The first test goes through the presenters started by
 * PresenterDriver.start, typing into the transmitter and Part XIX sub-presenters that presenterOf
 * finds by field name. The second test calls CAPartXIXStreamHelper directly, without any view, on
 * a file whose CrsBody appears twice. Both tests write into the @TempDir folder that JUnit
 * supplies.
 */
package ch.section11.tr.presentation.capartxix;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.crs1;
import static ch.section11.tr.PresenterDriver.fixAddress;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.presenterOf;
import static ch.section11.tr.PresenterDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.stream.CAPartXIXStreamHelper;
import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.presentation.crs.ca.CaView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javafx.scene.control.CheckBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CA tab: transmitter (T619) and Part XIX filer data typed in, the OECD CRS file validated by
 * the Part XIX screen and exported as the T619 return (as handleT619Export writes it to the chosen
 * file; the export checks it against T619_PartXIX.xsd).
 */
@ExtendWith(PresenterDriver.class)
class CaPartXIXExportTest {

    /**
     * A fresh folder is created per test, so oecd.xml and t619.xml never carry over from one test
     * to the other.
     */
    @TempDir
    Path dir;

    @Test
    void validatesAndExportsThePartXIXReturn() throws Exception {
        // The returned manager records notifications, where the validation message is later read;
        // start must run before the view is shown.
        DialogRecordingManager manager = PresenterDriver.start();
        // The same number serves as sender and reporting FI, and the prefix argument
        // "CA-24-123456789RZ0001-" reappears at the start of the exported identifier asserted
        // below.
        File oecd = Files.writeString(dir.resolve("oecd.xml"), crs1("CA", "CA", "123456789RZ0001", "CA2024-0001",
                "123456789RZ0001", fixAddress("Main St", "M5V1A1", "Toronto"), "CA-24-123456789RZ0001-", "DE",
                "86095742719", fixAddress("Hauptstrasse", "10115", "Berlin")), StandardCharsets.UTF_8).toFile();
        Object ca = PresenterDriver.show(CaView::new);
        Object transmitter = presenterOf(ca, "transView");
        Object partXIX = presenterOf(ca, "partXIXView");
        // type takes field names and values in alternating pairs and fills each named text field
        // of the given presenter.
        type(transmitter, "submtRefId_TF", "SUB00001", "trmtrAccountNumber_TF", "123456789RZ0001", "summCnt_TF", "1",
                "trnmtrName_TF", "Example Bank", "trnmtrCountryCd_TF", "CAN", "cntcName_TF", "Max Muster", "cntcAreaCd_TF",
                "416", "cntcPhone_TF", "555-1234", "cntcEmail_TF", "max@example.ca");
        type(partXIX, "oecdFilePath_TF", oecd.getPath(), "taxYear_TF", "2024", "acctNo_TF", "123456789RZ0001",
                "cntcName_TF", "Max Muster", "cntcAreaCd_TF", "416", "cntcPhone_TF", "555-1234", "cntcEmail_TF",
                "max@example.ca", "seqStart_TF", "000000001", "seqFIStart_TF", "000000001");
        // The checkbox is set inside fx because JavaFX controls must be touched on the FX
        // application thread; with it selected, the 000000001 from seqFIStart_TF is expected in
        // the exported identifier.
        fx(() -> {
            ((CheckBox) get(partXIX, "generateIDs_CB")).setSelected(true);
            return null;
        });

        // handleValidate reports through the manager, so the whole notification list is compared
        // as a string; any extra notification, even from an earlier step, fails this assert.
        call(partXIX, "handleValidate");
        assertEquals("[CA CRS Validation: No issues found!]", manager.notifications.toString());

        File t619 = dir.resolve("t619.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();
        // exportTo adds problems to errors rather than throwing, and must return 1 for this
        // single-body file; the second test gets 2 from two bodies.
        assertEquals(1, call(partXIX, "exportTo", t619, errors));
        assertTrue(errors.isEmpty(), errors.toString());
        String xml = Files.readString(t619.toPath(), StandardCharsets.UTF_8);
        // The trailing < pins the sequence to exactly 000000001, so a longer number or a different
        // FI would not match.
        assertTrue(xml.contains("<DocumentReferenceIdentifier>CA-24-123456789RZ0001-FI-000000001<"), xml);
        assertTrue(xml.contains("<TotalSlipCount>1</TotalSlipCount>"), xml);
    }

    @Test
    void eachReportingFiGetsItsOwnSummaryAndFiNumber() throws Exception {
        PresenterDriver.startToolkit();
        String one = crs1("CA", "CA", "123456789RZ0001", "CA2024-0001", "123456789RZ0001", fixAddress("Main St", "M5V1A1", "Toronto"),
                "CA-24-123456789RZ0001-", "DE", "86095742719", fixAddress("Hauptstrasse", "10115", "Berlin"));
        // body spans from the CrsBody start tag up to, not including, the closing root tag, so
        // whitespace before that tag is copied too; inserting it twice gives two reporting FIs in
        // one message.
        String body = one.substring(one.indexOf("<crs:CrsBody>"), one.indexOf("</crs:CRS_OECD>"));
        File oecd = Files.writeString(dir.resolve("oecd.xml"), one.replace(body, body + body), StandardCharsets.UTF_8).toFile();
        File t619 = dir.resolve("t619.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();
        // Bypasses the UI: the file is loaded by CrsUtils into the errors list, and writeReturnCA
        // must return 2, one for each body.
        assertEquals(2, new CAPartXIXStreamHelper().writeReturnCA(t619, new CrsUtils().loadCrsOecdFile(oecd, 0x10, errors), null,
                "123456789RZ0001", "O", null, true, "2024", 1, 1, errors));
        String xml = Files.readString(t619.toPath(), StandardCharsets.UTF_8);
        // The second FI gets its own sequence number 000000002, and no summary counts two slips,
        // so each FI sits in its own summary with one slip.
        assertTrue(xml.contains("-FI-000000002<") && !xml.contains("<TotalSlipCount>2<"), xml);
    }
}
