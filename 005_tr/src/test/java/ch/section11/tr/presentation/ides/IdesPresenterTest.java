/*
 * Drives the IDES presenter end to end through PresenterDriver, which the class registers as a
 * JUnit extension. Each test starts the recording manager, gets the presenter, types into its
 * fields by name and invokes its handlers inside fx calls, then waits on the presenter's
 * background services before it reads their results. The first test uses one presenter twice:
 * first as sender, then, after a second configure call with the two key pairs swapped, as
 * receiver, so the archive written in the first half is the input of the second. Dialogs and
 * notifications recorded by the manager decide pass or fail, and every file lives in the per-test
 * temporary directory.
 */
package ch.section11.tr.presentation.ides;

import static ch.section11.tr.PresenterDriver.KEY_PASSWORD;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.invoke;
import static ch.section11.tr.PresenterDriver.keyMaterial;
import static ch.section11.tr.PresenterDriver.set;
import static ch.section11.tr.PresenterDriver.text;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.pdf.IdesPdfUtils;
import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.ides.UploadFileInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.concurrent.Service;
import javafx.scene.control.CheckBox;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IDES screen as the program runs it: with the FI key and the receiver's certificate saved in
 * its configuration, the start button builds the transmission archive of a FATCA payload (signed,
 * zipped, encrypted, key wrapped, with sender metadata). The receiver, with its own key in the
 * same screen, extracts it again: the metadata validates, the key and payload decrypt and the
 * signature holds.
 */
@ExtendWith(PresenterDriver.class)
class IdesPresenterTest {

    /**
     * Sender identifier: it appears in the payload's SendingCompanyIN, TIN and both DocRefIds, and
     * it prefixes the metadata and payload entries of the archive checked later.
     */
    static final String GIIN = "S519K4.99999.SL.756";
    /**
     * Names the key entry of the archive (RECEIVER + "_Key"), must come back as
     * FATCAEntityReceiverId in the extracted metadata, and is the identifier the receiver
     * configures with.
     */
    static final String RECEIVER = "000000.00000.TA.840";
    /**
     * A nil report with no accounts; its MessageRefId CH2024US-NIL-1 is the text the receiver's
     * extracted report is searched for.
     */
    static final String PAYLOAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ftc:FATCA_OECD xmlns:sfa=\"urn:oecd:ties:stffatcatypes:v2\" xmlns:ftc=\"urn:oecd:ties:fatca:v2\" version=\"2.0\">\n"
            + "<ftc:MessageSpec><sfa:SendingCompanyIN>" + GIIN + "</sfa:SendingCompanyIN>"
            + "<sfa:TransmittingCountry>CH</sfa:TransmittingCountry><sfa:ReceivingCountry>US</sfa:ReceivingCountry>"
            + "<sfa:MessageType>FATCA</sfa:MessageType><sfa:MessageRefId>CH2024US-NIL-1</sfa:MessageRefId>"
            + "<sfa:ReportingPeriod>2024-12-31</sfa:ReportingPeriod><sfa:Timestamp>2025-03-01T10:00:00</sfa:Timestamp></ftc:MessageSpec>\n"
            + "<ftc:FATCA><ftc:ReportingFI><sfa:ResCountryCode>CH</sfa:ResCountryCode>"
            + "<sfa:TIN issuedBy=\"CH\">" + GIIN + "</sfa:TIN><sfa:Name>Bank AG</sfa:Name>"
            + "<sfa:Address><sfa:CountryCode>CH</sfa:CountryCode><sfa:AddressFree>Zurich</sfa:AddressFree></sfa:Address>"
            + "<ftc:FilerCategory>FATCA601</ftc:FilerCategory><ftc:DocSpec><ftc:DocTypeIndic>FATCA11</ftc:DocTypeIndic>"
            + "<ftc:DocRefId>" + GIIN + ".FI1</ftc:DocRefId></ftc:DocSpec></ftc:ReportingFI>\n"
            + "<ftc:ReportingGroup><ftc:NilReport><ftc:DocSpec><ftc:DocTypeIndic>FATCA11</ftc:DocTypeIndic>"
            + "<ftc:DocRefId>" + GIIN + ".NIL1</ftc:DocRefId></ftc:DocSpec><ftc:NoAccountToReport>yes</ftc:NoAccountToReport>"
            + "</ftc:NilReport></ftc:ReportingGroup></ftc:FATCA>\n</ftc:FATCA_OECD>\n";

    /**
     * JUnit gives each test a fresh directory, and configure writes its config file here, so saved
     * configurations never carry over between tests.
     */
    @TempDir
    Path dir;

    /** Enters the key material into the configuration card and saves it (to a file of this test). */
    void configure(IdesPresenter ides, String giin, File ownKey, File ownCert, File otherCert, File work) throws Exception {
        // Typing, pointing the config file and saving happen in one fx block, so the save stores
        // the values just typed. The file name includes the giin, so the sender's and receiver's
        // saves land in different files.
        fx(() -> {
            type(ides, "giinTF", giin, "pathToPrivateKeyTF", ownKey.getPath(), "privKeyPWF", KEY_PASSWORD,
                    "pathToPublicKeyTF", ownCert.getPath(), "pathToISRPublicKeyTF", otherCert.getPath(),
                    "workingDirTF", work.getPath());
            set(ides, "tmpConfFile", dir.resolve(giin + "-config.xml").toFile());
            // The save comes last; invoked earlier, it would store whatever the fields held
            // before.
            return invoke(ides, "handleSaveConfiguration");
        });
    }

    @Test
    void buildsTheTransmissionArchiveAndTheReceiverExtractsIt() throws Exception {
        // Of each pair, index 0 is passed as the private key path and index 1 as the certificate,
        // as the configure calls below use them.
        File[] fi = keyMaterial(dir.toFile(), "fi");
        File[] irs = keyMaterial(dir.toFile(), "irs");
        File payload = dir.resolve("payload.xml").toFile();
        Files.write(payload.toPath(), PAYLOAD.getBytes(StandardCharsets.UTF_8));
        // createDirectory throws if the folder already exists; the fresh temp dir rules that out.
        File work = Files.createDirectory(dir.resolve("work")).toFile();

        DialogRecordingManager manager = PresenterDriver.start();
        IdesPresenter ides = fx(() -> {
            manager.getIDESParent();
            return manager.getIDESPresenter();
        });
        // the IRS certificate notice of the first opening is not part of this run
        fx(() -> {
            // After this, the empty-list assertion after archiving judges only dialogs raised by
            // configuring and building the archive.
            manager.dialogs.clear();
            return null;
        });
        // Sender role: the FI private key and certificate as its own, and the IRS certificate as
        // the other party's.
        configure(ides, GIIN, fi[0], fi[1], irs[1], work);

        // sender metadata and payload, then the start button (the steps as the screen offers them)
        fx(() -> {
            type(ides, "entityReceiverTF", RECEIVER, "pathToPayloadXMLTF", payload.getPath());
            // Only this checkbox is changed; every other step keeps the state the screen starts
            // with.
            PresenterDriver.<CheckBox>get(ides, "step6_encryptAESHCTA").setSelected(false);
            // The handler returns before the archive exists; waitUntilIdle on archiveService below
            // is what waits for it.
            invoke(ides, "handleStartArchiveClick");
            return null;
        });
        waitUntilIdle(ides, "archiveService");
        // An empty dialog list is the success signal; any error dialog would show up here with its
        // text.
        assertEquals(List.of(), manager.dialogs);
        // The notifications are passed as the failure message, so a failed run shows what the
        // screen reported.
        assertTrue(manager.notifications.stream().anyMatch(n -> n.startsWith("Processing successful")), manager.notifications.toString());
        // After the run, payloadPathTF holds the path of the built archive, which is opened as a
        // zip below.
        File archive = new File(text(ides, "payloadPathTF"));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(archive)) {
            // Sorting makes the check independent of zip entry order. The expected list is in that
            // order: "000000…_Key" sorts before "S519K4…" because '0' < 'S', and "_Metadata.xml"
            // before "_Payload" because 'M' < 'P'.
            Collections.list(zip.entries()).stream().map(ZipEntry::getName).sorted().forEach(entries::add);
        }
        assertEquals(List.of(RECEIVER + "_Key", GIIN + "_Metadata.xml", GIIN + "_Payload"), entries);

        // the receiver's side: its own key, the FI certificate for the signature
        File received = Files.createDirectory(dir.resolve("received")).toFile();
        // Roles swapped: the IRS private key and certificate are now the screen's own, and the FI
        // certificate is the other party's, used to check the signature. The config is saved under
        // the RECEIVER name.
        configure(ides, RECEIVER, irs[0], irs[1], fi[1], received);
        fx(() -> {
            type(ides, "pathToIRSResponseTF", archive.getPath());
            // the archive holds a report, not a notification
            PresenterDriver.<CheckBox>get(ides, "step7_validateNotification").setSelected(false);
            invoke(ides, "handleStartExtractIRSResponseClick");
            return null;
        });
        // responseXMLFile is set by the extract service's result handling, so it is read only
        // after waitUntilIdle has let that handling run.
        waitUntilIdle(ides, "extractService");
        assertEquals(List.of(), manager.dialogs);
        File extracted = fx(() -> get(ides, "responseXMLFile"));
        String report = new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("<sfa:MessageRefId>CH2024US-NIL-1</sfa:MessageRefId>"), report);
        // The metadata is expected as GIIN_Metadata.xml in the same folder as the extracted
        // report.
        String metadata = new String(Files.readAllBytes(extracted.toPath().resolveSibling(GIIN + "_Metadata.xml")), StandardCharsets.UTF_8);
        // No tax year is typed in this test, so the metadata is expected to carry the year before
        // the current one, computed from Year.now() at test time.
        assertTrue(metadata.contains("<FATCAEntityReceiverId>" + RECEIVER + "</FATCAEntityReceiverId>")
                && metadata.contains("<TaxYear>" + Year.now().minusYears(1) + "</TaxYear>")
                && metadata.contains("<FATCAEntCommunicationTypeCd>RPT</FATCAEntCommunicationTypeCd>"), metadata);
    }

    @Test
    void uploadReportContinuesALongEntryOnTheNextPage() throws Exception {
        // Only the toolkit is started, with no manager or screen, because this test calls the PDF
        // generator directly.
        PresenterDriver.startToolkit();
        UploadFileInfo info = new UploadFileInfo();
        info.setName("payload.zip");
        // Forty lines, "entry 0" to "entry 39", so the last one is expected to fall beyond the
        // first page.
        info.setContent(IntStream.range(0, 40).mapToObj(i -> "entry " + i).toArray(String[]::new));
        File pdf = dir.resolve("upload.pdf").toFile();
        assertTrue(new IdesPdfUtils().generateUploadInformation(pdf.getPath(), "127.0.0.1", "user", info));
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            // Text is extracted from page 2 on; finding "entry 39" there shows the list went on to
            // a later page rather than being cut short.
            stripper.setStartPage(2);
            assertTrue(stripper.getText(doc).contains("entry 39"));
        }
    }

    @Test
    void theSavedHctaPrivateKeyPathComesBackOnReset() throws Exception {
        // The key file is never created; only the path text is saved and compared.
        String hctaKey = dir.resolve("hcta.p12").toString();
        DialogRecordingManager manager = PresenterDriver.start();
        IdesPresenter ides = fx(() -> {
            manager.getIDESParent();
            return manager.getIDESPresenter();
        });
        fx(() -> {
            type(ides, "pathToHctaPrivateKeyTF", hctaKey);
            set(ides, "tmpConfFile", dir.resolve("config.xml").toFile());
            // Save, clear, then reset, all in one fx block; after the reset the field must show
            // the saved path, not the cleared value.
            invoke(ides, "handleSaveConfiguration");
            // the field is edited, then Reset restores the configuration
            type(ides, "pathToHctaPrivateKeyTF", "");
            return invoke(ides, "handleResetConfigClick");
        });
        assertEquals(hctaKey, text(ides, "pathToHctaPrivateKeyTF"));
    }

    /**
     * The short sleep comes before polling, so the poll does not look at the service before the
     * handler has started it. waitFor then polls until isRunning turns false.
     */
    static void waitUntilIdle(IdesPresenter ides, String service) throws Exception {
        Thread.sleep(200);
        waitFor(() -> !PresenterDriver.<Service<?>>get(ides, service).isRunning());
        // the result handlers run in the FX event after the service ends
        fx(() -> null);
    }
}
