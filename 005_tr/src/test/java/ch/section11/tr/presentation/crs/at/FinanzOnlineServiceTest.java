/*
 * Runs FinanzOnlineService tasks synchronously against a local FinanzOnlineStandIn server. One
 * test uploads a Crs_National payload, lists the databox and fetches its entries into the working
 * directory; the other checks that a wrong PIN stops the job after the login. Each test gets a
 * fresh server with one registered user, and request() fills in credentials that match that user,
 * so requests differ only in operation and PIN. Results report through rc, which is 0 on success,
 * through details, and through fields specific to the operation such as protocolPath and databox.
 */
package ch.section11.tr.presentation.crs.at;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.finanzonline.FinanzOnlineStandIn;

/**
 * The FinanzOnline jobs (login, bank data upload, data box) against the FinanzOnline stand-in on
 * this machine.
 */
class FinanzOnlineServiceTest {

    /**
     * A minimal Crs_National document: Info_Daten plus a CRS_OECD whose MessageRefId the upload
     * test looks for in the stored upload and in the protocol.
     */
    static final String AT_PAYLOAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Crs_National xmlns=\"urn:oecd:ties:nationalcrs:v2\" xmlns:crs=\"urn:oecd:ties:crs:v2\">\n"
            + "  <Info_Daten><Fastnr_Fon_Tn>123456789</Fastnr_Fon_Tn><Fastnr_Fi>987654321</Fastnr_Fi><Vers>1</Vers></Info_Daten>\n"
            + "  <crs:CRS_OECD version=\"2.0\"><crs:MessageSpec><crs:MessageRefId>AT2025-TEST-0001</crs:MessageRefId></crs:MessageSpec></crs:CRS_OECD>\n"
            + "</Crs_National>\n";

    @TempDir
    Path dir;

    FinanzOnlineStandIn fon;

    /**
     * The JavaFX toolkit is started once for the whole class, before any task is created.
     */
    @BeforeAll
    static void startFx() throws Exception {
        PresenterDriver.startToolkit();
    }

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the server pick a free port; baseUrl then gives the real address that each
        // request uses.
        fon = FinanzOnlineStandIn.start(0);
        // The tid and benid here must match those set in request(); only the PIN registered here
        // is accepted, which the wrong-PIN test relies on.
        fon.addUser("123456789", "WSUSER01", "geheim");
    }

    @AfterEach
    void stopServer() {
        // Closing after each test frees the port and discards the uploads the server recorded.
        fon.close();
    }

    private FinanzOnlineService.Request request(FinanzOnlineService.Operation operation, String pin) {
        FinanzOnlineService.Request request = new FinanzOnlineService.Request();
        request.operation = operation;
        request.wsUrl = fon.baseUrl();
        request.tid = "123456789";
        request.benid = "WSUSER01";
        request.herstellerid = "ATU12345678";
        request.pin = pin;
        request.workingDir = dir.toString();
        return request;
    }

    private static FinanzOnlineService.Result run(FinanzOnlineService.Request request) throws Exception {
        // call runs the task on the test thread, so its result is ready without waiting on an
        // executor.
        return new FinanzOnlineService.FinanzOnlineTask(request).call();
    }

    @Test
    void uploadsAndFetchesTheProtocolFromTheDatabox() throws Exception {
        Path payload = Files.writeString(dir.resolve("at-crs.xml"), AT_PAYLOAD, StandardCharsets.UTF_8);
        FinanzOnlineService.Request upload = request(FinanzOnlineService.Operation.UPLOAD, "geheim");
        upload.fileList = new String[] { payload.toString() };
        upload.payloadPath = payload.toString();
        // testUpload marks a test transmission, which the server records with uebermittlung T.
        upload.testUpload = true;
        FinanzOnlineService.Result uploaded = run(upload);
        assertEquals(0, uploaded.rc, uploaded.details);
        assertEquals(1, fon.getUploads().size());
        assertEquals("T", fon.getUploads().get(0).uebermittlung);
        assertTrue(fon.getUploads().get(0).xml.contains("AT2025-TEST-0001"), fon.getUploads().get(0).xml);
        // The protocol file written by the upload names the MessageRefId taken from the payload.
        assertTrue(Files.readString(Path.of(uploaded.protocolPath)).contains("MSG-Ref-ID: AT2025-TEST-0001"));

        FinanzOnlineService.Request list = request(FinanzOnlineService.Operation.DATABOX, "geheim");
        // Listing from today's date finds the upload just made.
        list.fromDate = LocalDate.now();
        FinanzOnlineService.Result listed = run(list);
        assertEquals(0, listed.rc, listed.details);
        assertEquals(1, listed.databox.size());

        FinanzOnlineService.Request fetch = request(FinanzOnlineService.Operation.DATABOX_ENTRIES, "geheim");
        // The entries from the listing are passed on unchanged, so the fetch writes each one into
        // the working directory under its getFilebez name.
        fetch.entries = listed.databox;
        FinanzOnlineService.Result fetched = run(fetch);
        assertEquals(0, fetched.rc, fetched.details);
        String protocol = Files.readString(dir.resolve(listed.databox.get(0).getFilebez()), StandardCharsets.UTF_8);
        assertTrue(protocol.contains("Crs_National"), protocol);
    }

    @Test
    void aWrongPinEndsAfterTheLogin() throws Exception {
        FinanzOnlineService.Request list = request(FinanzOnlineService.Operation.DATABOX, "falsch");
        FinanzOnlineService.Result result = run(list);
        assertTrue(result.loginAnswered);
        // loginAnswered is true, yet rc is -4 and databox stays null: the job got an answer to its
        // login and did not go on to list the databox.
        assertEquals(-4, result.rc);
        assertNull(result.databox);
    }
}
