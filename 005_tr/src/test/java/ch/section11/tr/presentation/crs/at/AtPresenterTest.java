/*
 * Round-trips the AT tab. A CRS OECD file is loaded with Crs3Utils into the CRS window and written
 * as Crs_National, together with the tab's Info_Daten, by ATStreamHelper. Both forms are then
 * cleared and the file is read back through extractCRS2. Crs3LegacyAdapter.toCrs1 converts the
 * crs3 payload to the ch.section11.tr.crs type that ATStreamHelper.write is given. Every presenter
 * access goes through fx so that it runs on the JavaFX thread.
 */
package ch.section11.tr.presentation.crs.at;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.crs1;
import static ch.section11.tr.PresenterDriver.freeAddress;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.set;
import static ch.section11.tr.PresenterDriver.text;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.stream.ATStreamHelper;
import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.crs3.Crs3Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AT tab of the CRS window: the report of the CRS window saved as Crs_National with the
 * Info_Daten of the tab (as handleSaveCRSClick writes it to the chosen file) and loaded back into
 * the CRS window and the tab.
 */
@ExtendWith(PresenterDriver.class)
class AtPresenterTest {

    @TempDir
    Path dir;

    @Test
    void savedCrsNationalLoadsBackIntoTheCrsWindow() throws Exception {
        DialogRecordingManager manager = PresenterDriver.start();
        File oecd = Files.writeString(dir.resolve("oecd.xml"), crs1("AT", "AT", "123456789", "AT2024-0001", "987654321",
                freeAddress("Ring 1, 1010 Wien"), "AT2024-", "DE", "86095742719", freeAddress("Hauptstrasse 1, Berlin")),
                StandardCharsets.UTF_8).toFile();
        ArrayList<String> errors = new ArrayList<>();
        // One errors list collects the problems of both loading and writing, so the single isEmpty
        // check below covers both steps.
        ch.section11.tr.crs3.CRSOECD report = new Crs3Utils().loadCrsOecdFile(oecd, errors, "1.0");
        fx(() -> {
            // The report must be in the CRS window before saving, because the payload is generated
            // from that presenter and not from the file.
            manager.getCRSPresenter().setCrsOECD(report);
            return null;
        });
        Object at = PresenterDriver.show(AtView::new);
        type(at, "fastNrFonTn_TF", "123456789", "fastNrFi_TF", "987654321");

        File saved = dir.resolve("AT_2024.xml").toFile();
        // The three tab values are read into locals first so the lambda below can capture them as
        // effectively final.
        String fonTn = text(at, "fastNrFonTn_TF");
        String fi = text(at, "fastNrFi_TF");
        String version = text(at, "versNr_TF");
        fx(() -> {
            // generateCRSOECD builds the payload from the CRS window's state as set above.
            ch.section11.tr.crs.CRSOECD payload = Crs3LegacyAdapter.toCrs1(manager.getCRSPresenter().generateCRSOECD(true, errors));
            new ATStreamHelper().write(saved, fonTn, fi, version, false, payload, errors);
            return null;
        });
        assertTrue(errors.isEmpty(), errors.toString());

        fx(() -> {
            // Both forms are cleared, so the asserts below can pass only if the values come back
            // from the saved file.
            manager.getCRSPresenter().clearForm();
            ((AtPresenter) at).clearForm();
            return null;
        });
        // as loadXMLClick goes on with the chosen file
        set(at, "xmlPayload", saved);
        // The load completes asynchronously, so the test waits for the success notification naming
        // the file before it reads any state.
        call(at, "extractCRS2", false);
        waitFor(() -> manager.notifications.contains("Loading successful: File AT_2024.xml loaded,"));

        assertEquals("123456789", fx(() -> manager.getCRSPresenter().getSenderIN()));
        // The source file holds one account; getNumberOfAccounts is compared as the double 1.0.
        assertEquals(1.0, fx(() -> manager.getCRSPresenter().getNumberOfAccounts()));
        assertEquals("987654321", text(at, "fastNrFi_TF"));
        // Any dialog recorded during the load would be a warning or an error, so the list must
        // stay empty.
        assertTrue(manager.dialogs.isEmpty(), manager.dialogs.toString());
    }
}
