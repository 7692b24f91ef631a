package ch.section11.tr.presentation.datascience;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.TextInputControl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import stubs.splunk.SplunkStandIn;

/**
 * Data science: the account reports of a CRS file go to the Splunk stand-in on this machine (the
 * program creates the TCP input 9011 into the index section11_test), and a search there finds
 * them, so the same file is not sent twice.
 */
@ExtendWith(PresenterDriver.class)
class DataSciencePresenterTest {

    /**
     * One message, CH2024-DS-0001, with two account reports, A1 and A2; that is why two events are
     * expected and why the duplicate notice quotes this reference ID.
     */
    static final String CRS_FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<crs:CRS_OECD xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\""
            + " xmlns:stf=\"urn:oecd:ties:stf:v4\" version=\"1.0\">\n"
            + "<crs:MessageSpec><crs:SendingCompanyIN>CHE123456789</crs:SendingCompanyIN>"
            + "<crs:TransmittingCountry>CH</crs:TransmittingCountry><crs:ReceivingCountry>DE</crs:ReceivingCountry>"
            + "<crs:MessageType>CRS</crs:MessageType><crs:MessageRefId>CH2024-DS-0001</crs:MessageRefId>"
            + "<crs:MessageTypeIndic>CRS701</crs:MessageTypeIndic><crs:ReportingPeriod>2024-12-31</crs:ReportingPeriod>"
            + "<crs:Timestamp>2025-03-01T10:00:00</crs:Timestamp></crs:MessageSpec>\n"
            + "<crs:CrsBody><crs:ReportingFI><crs:ResCountryCode>CH</crs:ResCountryCode>"
            + "<crs:IN issuedBy=\"CH\">CHE123456789</crs:IN><crs:Name>Example Bank AG</crs:Name>"
            + "<crs:Address><cfc:CountryCode>CH</cfc:CountryCode><cfc:AddressFree>Bahnhofstrasse 1, Zurich</cfc:AddressFree></crs:Address>"
            + "<crs:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>CH2024-DS-FI</stf:DocRefId></crs:DocSpec>"
            + "</crs:ReportingFI><crs:ReportingGroup>"
            + account("CH2024-DS-A1", "CH0001", "Anna", "Muster")
            + account("CH2024-DS-A2", "CH0002", "Bruno", "Beispiel")
            + "</crs:ReportingGroup></crs:CrsBody>\n</crs:CRS_OECD>\n";

    /**
     * Builds one AccountReport from the given DocRefId, account number and holder name, with every
     * other field fixed (DE resident, Berlin, 1000.00 EUR); the values are concatenated without
     * escaping, so they must already be XML-safe.
     */
    static String account(String docRefId, String number, String first, String last) {
        return "<crs:AccountReport><crs:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>" + docRefId
                + "</stf:DocRefId></crs:DocSpec><crs:AccountNumber>" + number + "</crs:AccountNumber>"
                + "<crs:AccountHolder><crs:Individual><crs:ResCountryCode>DE</crs:ResCountryCode>"
                + "<crs:Name><crs:FirstName>" + first + "</crs:FirstName><crs:LastName>" + last + "</crs:LastName></crs:Name>"
                + "<crs:Address><cfc:CountryCode>DE</cfc:CountryCode><cfc:AddressFree>Berlin</cfc:AddressFree></crs:Address>"
                + "</crs:Individual></crs:AccountHolder>"
                + "<crs:AccountBalance currCode=\"EUR\">1000.00</crs:AccountBalance></crs:AccountReport>";
    }

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    SplunkStandIn splunk;

    @BeforeEach
    void startServer() throws Exception {
        splunk = SplunkStandIn.start(0);
        // The same user and password are typed into the view's fields below, so the connect step
        // can log in.
        splunk.addUser("analyst", "changeme");
    }

    @AfterEach
    void stopServer() {
        splunk.close();
    }

    @Test
    void indexesEachAccountReportOnceAndFindsTheFileAgain() throws Exception {
        Path crsFile = Files.writeString(dir.resolve("crs.xml"), CRS_FILE, StandardCharsets.UTF_8);
        // The manager records the notifications, which the assertions check after each connect
        // call.
        RecordingManager manager = PresenterDriver.start(RecordingManager::new);
        // The view is built and its fields are set inside fx, on the JavaFX thread; lookup returns
        // null for an unknown id, so a renamed field makes the cast line fail.
        DataSciencePresenter presenter = fx(() -> {
            DataScienceView view = new DataScienceView();
            Parent root = view.getView();
            ((TextInputControl) root.lookup("#crsFile_TF")).setText(crsFile.toString());
            ((TextInputControl) root.lookup("#splunkUser_TF")).setText("analyst");
            ((TextInputControl) root.lookup("#splunkPW_TF")).setText("changeme");
            ((TextInputControl) root.lookup("#splunkHost_TF")).setText("localhost");
            ((TextInputControl) root.lookup("#splunkPort_TF")).setText(Integer.toString(splunk.getPort()));
            return (DataSciencePresenter) view.getPresenter();
        });

        call(presenter, "handleSplunkConnect");
        // Indexing runs asynchronously, so the test polls for at least two events; the exact-count
        // assertion that follows then catches any extra event.
        waitFor(() -> splunk.events("section11_test").size() >= 2);
        List<String> events = splunk.events("section11_test");
        assertEquals(2, events.size());
        // The first event must belong to the first account in the file, so events arrive in file
        // order and carry the CRS_EVENT prefix.
        assertTrue(events.get(0).startsWith("<CRS_EVENT") && events.get(0).contains("CH2024-DS-A1"), events.get(0));
        assertTrue(manager.notifications.isEmpty(), manager.notifications.toString());

        // Same file again: the search now finds the message reference ID, so the presenter must
        // report instead of resending.
        call(presenter, "handleSplunkConnect");
        assertEquals(List.of("The file is already indexed: Found : 2 records for message reference ID: CH2024-DS-0001"),
                manager.notifications);
        // An unchanged count proves the second call indexed nothing.
        assertEquals(2, splunk.events("section11_test").size());
    }
}
