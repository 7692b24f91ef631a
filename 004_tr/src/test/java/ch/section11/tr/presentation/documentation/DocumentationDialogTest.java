/*
 * Loads a work item with one account into the CRS module and starts "Create documentation" without
 * blocking the test thread. Once the dialog stage is showing, the test chooses one file per
 * account, a target folder and anonymized names, then triggers generation directly. It expects
 * exactly one PDF named after the account number, and the holder's last name must not appear in
 * that name.
 */
package ch.section11.tr.presentation.documentation;

import static ch.section11.tr.PresenterDriver.callLater;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.presenterOf;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager;
import ch.section11.tr.presentation.crs.CrsPresenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The documentation dialog as the CRS module runs it: the choices made in the dialog decide what
 * the module writes.
 */
@ExtendWith(PresenterDriver.class)
class DocumentationDialogTest {

    /**
     * One account, CH-ACC-0001, held by Anna Muster, so multiple-file output must yield exactly
     * one PDF; the CRS_OECD message is wrapped in a CRS_ROOT element.
     */
    private static final String WORK_ITEM = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<CRS_ROOT xmlns:stf=\"urn:oecd:ties:crsstf:v5\" xmlns:crs=\"urn:oecd:ties:crs:v3\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v2\">"
            + "<CRS_OECD version=\"3.0\"><crs:MessageSpec><crs:SendingCompanyIN>CHE-123.456.789</crs:SendingCompanyIN>"
            + "<crs:TransmittingCountry>CH</crs:TransmittingCountry><crs:ReceivingCountry>DE</crs:ReceivingCountry>"
            + "<crs:MessageType>CRS</crs:MessageType><crs:MessageRefId>CH2025-DOC-1</crs:MessageRefId>"
            + "<crs:MessageTypeIndic>CRS701</crs:MessageTypeIndic><crs:ReportingPeriod>2025-12-31</crs:ReportingPeriod></crs:MessageSpec>"
            + "<crs:CrsBody><crs:ReportingFI><crs:ResCountryCode>CH</crs:ResCountryCode><crs:IN issuedBy=\"CH\">CHE-123.456.789</crs:IN>"
            + "<crs:Name>Example Bank AG</crs:Name><crs:Address><cfc:CountryCode>CH</cfc:CountryCode><cfc:AddressFix>"
            + "<cfc:City>Zurich</cfc:City></cfc:AddressFix></crs:Address>"
            + "<crs:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>CH2025-DOC-FI</stf:DocRefId></crs:DocSpec></crs:ReportingFI>"
            + "<crs:ReportingGroup><crs:AccountReport><crs:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic>"
            + "<stf:DocRefId>CH2025-DOC-A1</stf:DocRefId></crs:DocSpec><crs:AccountNumber>CH-ACC-0001</crs:AccountNumber>"
            + "<crs:AccountHolder><crs:Individual><crs:ResCountryCode>DE</crs:ResCountryCode>"
            + "<crs:Name><crs:FirstName>Anna</crs:FirstName><crs:LastName>Muster</crs:LastName></crs:Name>"
            + "<crs:Address><cfc:CountryCode>DE</cfc:CountryCode><cfc:AddressFix><cfc:City>Berlin</cfc:City></cfc:AddressFix></crs:Address>"
            + "</crs:Individual></crs:AccountHolder><crs:AccountBalance currCode=\"CHF\">12500.00</crs:AccountBalance>"
            + "</crs:AccountReport></crs:ReportingGroup></crs:CrsBody></CRS_OECD></CRS_ROOT>\n";

    @TempDir
    Path dir;

    @Test
    void onePdfPerAccountWithAnonymizedNames() throws Exception {
        File workItem = Files.writeString(dir.resolve("crs.trwi"), WORK_ITEM, StandardCharsets.UTF_8).toFile();
        // A new, empty folder, so every file counted later was written by the generation step.
        Path folder = Files.createDirectory(dir.resolve("docs"));
        RecordingManager manager = PresenterDriver.start(RecordingManager::new);
        // The CRS view is obtained before its presenter is used, and loadWork must return true or
        // the test stops here.
        CrsPresenter crs = fx(() -> {
            manager.getCRSParent();
            assertTrue(manager.getCRSPresenter().loadWork(workItem));
            return manager.getCRSPresenter();
        });

        // the module's "Create documentation" waits for the dialog
        callLater(crs, "handleCreateDocumentation");
        // The dialog stage is read from the presenter's docuStage field on the JavaFX thread.
        Stage dialog = fx(() -> get(crs, "docuStage"));
        // The dialog controls are filled only after the stage is showing, so they exist by then.
        waitFor(dialog::isShowing);
        DocumentationPresenter documentation = presenterOf(crs, "docuView");
        fx(() -> {
            // MULTIPLE_FILES selects one output file per account report.
            PresenterDriver.<ChoiceBox<String>>get(documentation, "fileType").getSelectionModel().select(DocumentationPresenter.MULTIPLE_FILES);
            ((TextField) get(documentation, "pathTF")).setText(folder.toString());
            ((CheckBox) get(documentation, "anonymizeCB")).setSelected(true);
            // Calls the generate handler directly rather than simulating a button click.
            documentation.handleGenerateClick();
            return null;
        });

        // Files are written asynchronously; polling stops at the first entry, and the next
        // assertion rejects any second file.
        waitFor(() -> folder.toFile().list().length > 0);
        String[] written = folder.toFile().list();
        assertEquals(1, written.length);
        // The expected name is the account number, an underscore, then a suffix ending in .pdf.
        assertTrue(written[0].startsWith("CH-ACC-0001_") && written[0].endsWith(".pdf"), written[0]);
        // Only the file name is checked for the last name, not the PDF content.
        assertFalse(written[0].contains("Muster"), "the name is not anonymized: " + written[0]);
    }
}
