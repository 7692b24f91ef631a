/*
 * Round-trips the LUX tab. Typed depositor and reporting FI data and a CRS OECD file are written
 * as an AEOI file with LuxUtilsCRS3.createAEOI_LUX; several fields are then blanked, and
 * loadAEOI_CRS3 restores them from that file. The save step repeats by hand the presenter's save
 * for V3.0: CRS2 depositor and reporting FI objects are made with the presenter's luxUtilsCRS2 and
 * converted with LuxConverter before the CRS3 writer gets them. The load also fills the CRS
 * window, whose message reference is checked at the end.
 */
package ch.section11.tr.presentation.crs.lux;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.crs1;
import static ch.section11.tr.PresenterDriver.freeAddress;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.text;
import static ch.section11.tr.PresenterDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crs2.lux.AEOIDepositor;
import ch.section11.tr.crs2.lux.AEOIReportingFIType;
import ch.section11.tr.crs2.lux.CountryCodeTypeLUX;
import ch.section11.tr.crs2.lux.LuxUtilsCRS2;
import ch.section11.tr.crs3.lux.LuxConverter;
import ch.section11.tr.crs3.lux.LuxUtilsCRS3;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LUX tab: an OECD CRS file wrapped in an AEOI file of schema CRS_LUX V3.0 (as
 * handleSaveCRSClick writes it into the chosen folder; the export checks it against
 * AEOI_CRS_V3.0.xsd), then loaded back into the form and the CRS window.
 */
@ExtendWith(PresenterDriver.class)
class LuxPresenterTest {

    /**
     * The reporting FI identifier; both generated reference IDs embed it after the year, country
     * and type marker.
     */
    static final String RFI = "12345678901M00000000";

    @TempDir
    Path dir;

    @Test
    void aeoiFileOfTheFormLoadsBack() throws Exception {
        DialogRecordingManager manager = PresenterDriver.start();
        File oecd = Files.writeString(dir.resolve("oecd.xml"), crs1("LU", "LU", "12345678901", "LU2024-0001", "12345678901",
                freeAddress("1 rue X, Luxembourg"), "LU2024-", "DE", "86095742719", freeAddress("Hauptstrasse 1, Berlin")),
                StandardCharsets.UTF_8).toFile();
        Object lux = PresenterDriver.show(LuxView::new);
        type(lux, "oecdFilePath_TF", oecd.getPath(), "rfiID_TF", RFI, "taxYear_TF", "2024", "depDepName_TF", "Depositor SA",
                "depPersID_TF", "12345678901", "depCity_TF", "Luxembourg", "depCountry_TF", "LU", "repDepName_TF", "Bank SA",
                "repPersID_TF", "12345678901", "repCity_TF", "Luxembourg", "repCountry_TF", "LU");
        // The generated reference begins with LU2024LU_HL_ followed by RFI, so the tax year and
        // rfiID_TF must be typed before this call.
        call(lux, "genAEOI_REFID");
        String refId = text(lux, "aeoiRef_TF");
        assertTrue(refId.startsWith("LU2024LU_HL_" + RFI + "_"), refId);

        // what handleSaveCRSClick does for schema V3.0 with the chosen folder
        ArrayList<String> errors = new ArrayList<>();
        LuxUtilsCRS2 crs2 = (LuxUtilsCRS2) get(lux, "luxUtilsCRS2");
        // Only name, person ID, country and city are filled; the other address parts are passed as
        // empty strings. getCountryCodeLux turns the country field's text into a
        // CountryCodeTypeLUX.
        AEOIDepositor depositor = crs2.createDepositor(text(lux, "depDepName_TF"), text(lux, "depPersID_TF"),
                (CountryCodeTypeLUX) call(lux, "getCountryCodeLux", (TextField) get(lux, "depCountry_TF")), "", "", "",
                text(lux, "depCity_TF"), "", "", "", "", "");
        AEOIReportingFIType reportingFI = crs2.createReportingFI(text(lux, "repDepName_TF"), text(lux, "repPersID_TF"), "",
                (CountryCodeTypeLUX) call(lux, "getCountryCodeLux", (TextField) get(lux, "repCountry_TF")), "", "", "",
                text(lux, "repCity_TF"), "", "", "", "", "");
        // The environment is read from the presenter, so the file carries the same environment
        // that the save would use.
        String environment = (String) call(lux, "selectedEnvironment");
        // dir is the chosen output folder; the writer returns the path of the file it wrote, and
        // the errors list serves as the message if that path is null.
        String written = ((LuxUtilsCRS3) get(lux, "luxUtilsCRS3")).createAEOI_LUX(oecd.getPath(), dir.toString(),
                LuxConverter.depositorOf(depositor), LuxConverter.reportingFIOf(reportingFI), refId, RFI, true, "2024",
                Channel.B.value(), environment, errors);
        assertNotNull(written, errors.toString());
        assertTrue(errors.isEmpty(), errors.toString());

        // Blanking these fields makes the asserts below prove that loadAEOI_CRS3 restored them
        // from the file.
        type(lux, "aeoiRef_TF", "", "rfiID_TF", "", "taxYear_TF", "", "depCity_TF", "", "repDepName_TF", "");
        call(lux, "loadAEOI_CRS3", new File(written));
        assertEquals(refId, text(lux, "aeoiRef_TF"));
        assertEquals(RFI, text(lux, "rfiID_TF"));
        assertEquals("2024", text(lux, "taxYear_TF"));
        assertEquals("Luxembourg", text(lux, "depCity_TF"));
        assertEquals("Bank SA", text(lux, "repDepName_TF"));
        // generated IDs: the message reference of the CRS window follows the ACD structure
        assertTrue(fx(() -> manager.getCRSPresenter().getMessageReferenceID()).startsWith("LU2024LU_HC_" + RFI + "_"));
        assertTrue(manager.dialogs.isEmpty(), manager.dialogs.toString());
    }
}
