/*
 * Tests the PostFinance window end to end through PresenterDriver, which starts the UI, fills
 * fields by name, invokes handlers and records notifications and dialogs. One test builds a real
 * encrypted transmission archive with SEIController and checks the files and metadata copied into
 * the target folder. The other test enters a client ID, closes the window and checks that a newly
 * opened window shows the value again.
 */
package ch.section11.tr.presentation.postfinance;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.text;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.sei.SEIController;
import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.RelationToAccountType;
import ch.section11.tr.sei.SEIDossierType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.stage.WindowEvent;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PostFinance archiver: an SEI transmission archive (AES-encrypted, one information package
 * with SEI XML, FATCA XML and PDF) as the SEI delivery generator writes it, copied dossier by
 * dossier into the target folder with the archive metadata.
 */
@ExtendWith(PresenterDriver.class)
class PostfinanceUploadTest {

    /**
     * Expected file-name prefix of the copied dossier; it repeats the year 2024, request number 1,
     * FI number FI1 and serial 000001 set on the dossier in the first test.
     */
    static final String DOSSIER = "631.3-2024-US-1-FI1-000001";

    /**
     * JUnit gives each test its own fresh temporary folder, so archive, work, target and
     * configuration files never leak between tests.
     */
    @TempDir
    Path dir;

    @Test
    void copiesTheDossiersOfTheTransmissionArchive() throws Exception {
        DialogRecordingManager manager = PresenterDriver.start();
        SEIDossierType dossier = new SEIDossierType();
        dossier.setSEIDossierYear(2024);
        dossier.setSEIDossierRequestNumber("1");
        dossier.setSEIDossierFINumber("FI1");
        dossier.setSEIDossierSerialNumber("000001");
        PersonType holder = new PersonType();
        holder.setFISpecificPersonID("12-345");
        // The holder ID 12-345 feeds the partner number that the metadata assertion further down
        // expects as 345.
        holder.getRelationToAccount().add(RelationToAccountType.SEI504);
        FatcaEditedInformationMetaDataType sei = new FatcaEditedInformationMetaDataType();
        sei.setSEIDossier(dossier);
        sei.getPerson().add(holder);
        File seiXml = dir.resolve("sei.xml").toFile();
        JAXBContext.newInstance(FatcaEditedInformationMetaDataType.class).createMarshaller().marshal(sei, seiXml);
        File fatcaXml = Files.writeString(dir.resolve("fatca.xml"), "<FATCA_OECD/>").toFile();
        File pdf = Files.writeString(dir.resolve("dossier.pdf"), "%PDF-1.4\n").toFile();
        File work = Files.createDirectories(dir.resolve("work")).toFile();
        File target = Files.createDirectories(dir.resolve("target")).toFile();
        ArrayList<String> errors = new ArrayList<>();
        SEIController sEI = new SEIController();
        // Builds the single information package inside the work folder; problems go into the
        // errors list instead of being thrown, which the check below relies on.
        String pack = sEI.generateInitialInformationPackage(work.getPath(), seiXml, fatcaXml, pdf, "2024", "FI1", "1", "000001",
                errors);
        // Wraps that one package into the encrypted delivery file, whose name is resolved against
        // the work folder when the path is typed into the view.
        String archive = sEI.generateDeliveryFile(work.getPath(), "geheim123", "2024", "FI1", "1", "01", errors, List.of(pack),
                false, null);
        assertTrue(errors.isEmpty(), errors.toString());

        Object postfinance = PresenterDriver.show(PostfinanceView::new);
        type(postfinance, "transmissionArchivePath_TF", new File(work, archive).getPath(), "targetDirPath_TF",
                target.getPath(), "password_PF", "geheim123");
        call(postfinance, "handleUploadArchiveClick");
        // Waits for either a notification or a dialog, so a failing copy that only opens a dialog
        // still ends the wait and is reported by the next assertion.
        waitFor(() -> !manager.notifications.isEmpty() || !manager.dialogs.isEmpty());

        assertEquals(List.of("Copy finished: 1 dossier(s) copied"), manager.notifications, manager.dialogs.toString());
        String[] copied = target.list();
        // File.list gives no fixed order, so the names are sorted before they are compared with
        // the alphabetical expected list.
        Arrays.sort(copied);
        assertEquals(List.of(DOSSIER + "-FATCA.XML", DOSSIER + "-JURA-METADATA.XML", DOSSIER + "-PDF.PDF", DOSSIER + "-SEI.XML"),
                Arrays.asList(copied));
        String metadata = Files.readString(target.toPath().resolve(DOSSIER + "-JURA-METADATA.XML"), StandardCharsets.UTF_8);
        assertTrue(metadata.contains("<partnerNr>345</partnerNr>") && metadata.contains("<MandantID>TRSUITE</MandantID>"),
                metadata);
    }

    @Test
    void metadataEnteredBeforeClosingIsShownWhenTheWindowOpensAgain() throws Exception {
        DialogRecordingManager manager = PresenterDriver.start();
        // the configuration file of the window goes below this home folder
        String home = System.getProperty("user.home");
        // Points user.home at the temporary folder so the saved configuration cannot touch the
        // real home; the finally block restores the old value even when an assertion fails.
        System.setProperty("user.home", dir.toString());
        try {
            Files.createDirectories(dir.resolve("AppData/Local/TRSuite/app"));
            PostfinancePresenter first = PresenterDriver.show(PostfinanceView::new);
            type(first, "mandantID_TF", "MANDANT7");
            // Runs the close handler on the JavaFX thread through fx, which needs a returned
            // value, hence the null.
            fx(() -> {
                first.handleCloseEvent(new WindowEvent(manager.getStage(), WindowEvent.WINDOW_CLOSE_REQUEST));
                return null;
            });

            // A second presenter instance has to read the client ID back from the saved
            // configuration, because it does not share fields with the first.
            PostfinancePresenter again = PresenterDriver.show(PostfinanceView::new);
            assertEquals("MANDANT7", text(again, "mandantID_TF"));
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
