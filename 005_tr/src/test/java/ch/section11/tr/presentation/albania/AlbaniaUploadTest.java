/*
 * Exercises the Albania GovTalk upload against a local GovTalk server that knows one sender and
 * password. One test builds a GovTalk file with GovTalkStreamHelper and posts it with UploadTask
 * directly, with no view, then reads the refusal through AlbaniaPresenter. The other tests fill
 * the Sign & Submit screen, generate the GovTalk file, check the signature with the matching
 * public key and, in one case, upload it. A new server per test keeps the recorded submissions
 * apart.
 */
package ch.section11.tr.presentation.albania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crypto.XmlDigitalSignatureVerifier;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import stubs.albania.GovTalkStandIn;

/**
 * The Albania upload: the Sign & Submit screen signs an OECD CRS file into a GovTalk file and submits
 * it to the GovTalk stand-in on this machine; a GovTalk file the stand-in refuses, posted by the
 * upload task, shows the errors of the answer (the FX toolkit is started for the presenter's images).
 */
@ExtendWith(PresenterDriver.class)
class AlbaniaUploadTest {

    /**
     * A minimal OECD message with a MessageRefId and a signature element, used only as the payload
     * wrapped into the refused GovTalk file.
     */
    static final String SIGNED_OECD_MESSAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<OecdMessage xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\" xmlns:stf=\"urn:oecd:ties:stf:v4\" xmlns:ftc=\"urn:oecd:ties:fatca:v1\">"
            + "<crs:MessageSpec><crs:MessageRefId>AL2025-0001</crs:MessageRefId></crs:MessageSpec>"
            + "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignatureValue>AAAA</SignatureValue></Signature>"
            + "</OecdMessage>";

    @TempDir
    Path dir;

    /**
     * Started before each test and closed after it.
     */
    GovTalkStandIn govTalk;

    @BeforeAll
    static void startFx() throws Exception {
        // Started once for the class, because the refusal test creates an AlbaniaPresenter outside
        // a shown view.
        PresenterDriver.startToolkit();
    }

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 gives a free port, which url() reports to the upload.
        govTalk = GovTalkStandIn.start(0);
        // The only sender the server knows; any other password gets an error answer.
        govTalk.addSender("AL-SENDER-1", "secret");
    }

    @AfterEach
    void stopServer() {
        govTalk.close();
    }

    /**
     * Writes the GovTalk file for the registered sender with the given password, and fails the
     * test if the helper reports errors.
     */
    private File govTalkFile(String password) {
        File file = dir.resolve("GovTalk.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();
        assertTrue(new GovTalkStreamHelper().writeGovTalkMessage("CRS", "request", "submit", "T-1", "A-1", "",
                "AL-SENDER-1", password, "clear", "Example Bank", "EXB", "L12345678A", SIGNED_OECD_MESSAGE, file,
                errors), errors.toString());
        return file;
    }

    private SimpleHTTPResponse upload(File file) throws Exception {
        // Posts with a default MasterdataConfiguration as network settings, running call on the
        // test thread.
        UploadTask task = new UploadTask();
        task.setNetworkConfig(new MasterdataConfiguration());
        task.setTargerURL(govTalk.url());
        task.setXmlFile(file);
        return task.call();
    }

    @Test
    void showsTheErrorsOfARefusedUpload() throws Exception {
        // The password does not match the one registered in startServer.
        SimpleHTTPResponse response = upload(govTalkFile("wrong"));
        // A missing body becomes empty, so the contains check fails and shows the empty body.
        String body = response.getResponseBody().orElse("");
        assertTrue(body.contains("<Error>"), body);
        // getErrorMessage takes a file path, so the answer is written to disk first.
        Path answer = Files.writeString(dir.resolve("GovTalkResponse.xml"), body, StandardCharsets.UTF_8);
        assertTrue(new AlbaniaPresenter().getErrorMessage(answer.toString()).contains("Authentication failure"));
        // A refused upload must not be recorded as a submission.
        assertTrue(govTalk.getSubmissions().isEmpty());
    }

    @Test
    void signsTheOecdFileAndSubmitsIt() throws Exception {
        DialogRecordingManager manager = PresenterDriver.start();
        File[] key = PresenterDriver.keyMaterial(dir.toFile(), "fi");
        // crs1 builds the CRS file whose message ref id, AL2025-0002, the server must record after
        // the upload.
        File oecd = Files.writeString(dir.resolve("al.xml"), PresenterDriver.crs1("AL", "AL", "L12345678A", "AL2025-0002",
                "L12345678A", PresenterDriver.freeAddress("Rruga 1, Tirana"), "AL2025-", "DE", "86095742719",
                PresenterDriver.freeAddress("Hauptstrasse 1, Berlin")), StandardCharsets.UTF_8).toFile();
        AlbaniaPresenter al = (AlbaniaPresenter) PresenterDriver.show(AlbaniaView::new);
        PresenterDriver.type(al, "filePath_TF", oecd.getPath(), "filePathWorkingDir_TF", dir.toString(),
                "privateKeyPath_TF", key[0].getPath(), "keyFilePW_PF", PresenterDriver.KEY_PASSWORD, "govSenderID_TF",
                "AL-SENDER-1", "govTalkPW_PF", "secret", "method_TF", "clear", "govClass_TF", "CRS", "qualifier_TF",
                "request", "function_TF", "submit", "transactionID_TF", "T-2", "auditID_TF", "A-2", "correlationID_TF", "",
                "govFIName_TF", "Example Bank", "govSpokenName_TF", "EXB", "nuis_TF", "L12345678A",
                "govWebServiceURL_TF", govTalk.url());

        // Generating signs the input into al_signed.xml and puts the GovTalk file path into
        // uploadFilePath_TF, which the next line reads.
        PresenterDriver.call(al, "handleGenerateXMLClick");
        String govTalkFile = PresenterDriver.text(al, "uploadFilePath_TF");
        // The only dialog must be the link to the generated file.
        assertEquals("[link: GovTalk XML file generated: " + govTalkFile + "]", manager.dialogs.toString());
        ArrayList<String> errors = new ArrayList<>();
        // The public half of the key pair used for signing must verify the signed file.
        assertTrue(new XmlDigitalSignatureVerifier().isXmlDigitalSignatureValid(dir.resolve("al_signed.xml").toString(),
                key[1].getPath(), errors), errors.toString());

        // The upload runs in the background, and a label text starting with Upload marks its end.
        PresenterDriver.call(al, "handleUploadXMLClick");
        PresenterDriver.waitFor(() -> String.valueOf(al.fileInfo_LB.getText()).startsWith("Upload"));
        // Read on the FX thread because the label belongs to the shown scene.
        assertEquals("Upload Status: 200", PresenterDriver.fx(() -> al.fileInfo_LB.getText()));
        assertEquals(1, govTalk.getSubmissions().size());
        assertEquals("AL2025-0002", govTalk.getSubmissions().get(0).oecdMessageRefId);
    }

    @Test
    void signingAFileWithoutALowerCaseXmlEndingKeepsTheFile() throws Exception {
        DialogRecordingManager manager = PresenterDriver.start();
        File[] key = PresenterDriver.keyMaterial(dir.toFile(), "fi");
        String crs = PresenterDriver.crs1("AL", "AL", "L12345678A", "AL2025-0003", "L12345678A",
                PresenterDriver.freeAddress("Rruga 1, Tirana"), "AL2025-", "DE", "86095742719",
                PresenterDriver.freeAddress("Hauptstrasse 1, Berlin"));
        // The file name ends in an upper-case XML extension.
        File oecd = Files.writeString(dir.resolve("AL.XML"), crs, StandardCharsets.UTF_8).toFile();
        AlbaniaPresenter al = (AlbaniaPresenter) PresenterDriver.show(AlbaniaView::new);
        PresenterDriver.type(al, "filePath_TF", oecd.getPath(), "filePathWorkingDir_TF", dir.toString(),
                "privateKeyPath_TF", key[0].getPath(), "keyFilePW_PF", PresenterDriver.KEY_PASSWORD, "govSenderID_TF",
                "AL-SENDER-1", "govTalkPW_PF", "secret", "method_TF", "clear", "govClass_TF", "CRS", "qualifier_TF",
                "request", "function_TF", "submit", "transactionID_TF", "T-3", "auditID_TF", "A-3", "govFIName_TF",
                "Example Bank", "govSpokenName_TF", "EXB", "nuis_TF", "L12345678A");

        PresenterDriver.call(al, "handleGenerateXMLClick");
        assertEquals("[link: GovTalk XML file generated: " + PresenterDriver.text(al, "uploadFilePath_TF") + "]",
                manager.dialogs.toString());
        // The source file must be unchanged after signing, character for character.
        assertEquals(crs, Files.readString(oecd.toPath(), StandardCharsets.UTF_8));
    }
}
