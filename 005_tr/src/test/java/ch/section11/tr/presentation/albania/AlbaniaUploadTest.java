package ch.section11.tr.presentation.albania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.model.masterdata.MasterdataConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.albania.GovTalkStandIn;

/**
 * The Albania upload: a GovTalk file as the program writes it, posted by the upload task to the
 * GovTalk stand-in on this machine. (The FX toolkit is started for the presenter's images.)
 */
class AlbaniaUploadTest {

    static final String SIGNED_OECD_MESSAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<OecdMessage xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\" xmlns:stf=\"urn:oecd:ties:stf:v4\" xmlns:ftc=\"urn:oecd:ties:fatca:v1\">"
            + "<crs:MessageSpec><crs:MessageRefId>AL2025-0001</crs:MessageRefId></crs:MessageSpec>"
            + "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignatureValue>AAAA</SignatureValue></Signature>"
            + "</OecdMessage>";

    @TempDir
    Path dir;

    GovTalkStandIn govTalk;

    @BeforeAll
    static void startFx() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            started.complete(null);
        }
        Platform.setImplicitExit(false);
        started.get(30, TimeUnit.SECONDS);
    }

    @BeforeEach
    void startServer() throws Exception {
        govTalk = GovTalkStandIn.start(0);
        govTalk.addSender("AL-SENDER-1", "secret");
    }

    @AfterEach
    void stopServer() {
        govTalk.close();
    }

    private File govTalkFile(String password) {
        File file = dir.resolve("GovTalk.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();
        assertTrue(new GovTalkStreamHelper().writeGovTalkMessage("CRS", "request", "submit", "T-1", "A-1", "",
                "AL-SENDER-1", password, "clear", "Example Bank", "EXB", "L12345678A", SIGNED_OECD_MESSAGE, file,
                errors), errors.toString());
        return file;
    }

    private SimpleHTTPResponse upload(File file) throws Exception {
        UploadTask task = new UploadTask();
        task.setNetworkConfig(new MasterdataConfiguration());
        task.setTargerURL(govTalk.url());
        task.setXmlFile(file);
        return task.call();
    }

    @Test
    void uploadsTheGovTalkFile() throws Exception {
        SimpleHTTPResponse response = upload(govTalkFile("secret"));
        assertFalse(response.getError().isPresent(), response.getError().orElse(""));
        assertEquals(200, response.getStatus());
        String body = response.getResponseBody().orElse("");
        assertTrue(body.contains("acknowledgement") && !body.contains("<Error>"), body);
        assertEquals(1, govTalk.getSubmissions().size());
        assertEquals("AL2025-0001", govTalk.getSubmissions().get(0).oecdMessageRefId);
    }

    @Test
    void showsTheErrorsOfARefusedUpload() throws Exception {
        SimpleHTTPResponse response = upload(govTalkFile("wrong"));
        String body = response.getResponseBody().orElse("");
        assertTrue(body.contains("<Error>"), body);
        Path answer = Files.writeString(dir.resolve("GovTalkResponse.xml"), body, StandardCharsets.UTF_8);
        assertTrue(new AlbaniaPresenter().getErrorMessage(answer.toString()).contains("Authentication failure"));
        assertTrue(govTalk.getSubmissions().isEmpty());
    }
}
