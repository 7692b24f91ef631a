/*
 * Exercises IgorService.IgorTask against a local IgorStandIn server. A reporting FI is posted and
 * then deleted by its ID, and a delete of an unknown ID must produce exactly one error. The tests
 * point the static IGORUtils.HTTPS_PORT at the server's port and restore it afterwards, so
 * anything else in the same JVM that reads it sees the test port while these tests run. Each
 * request carries the API key registered with the server.
 */
package ch.section11.tr.presentation.crsigor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.igor.IGORUtils;
import ch.section11.igor.get.FinancialInstitution;
import ch.section11.igor.post.GGReportingFI;
import ch.section11.igor.post.ReportingTypePeriod;
import ch.section11.tr.PresenterDriver;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.igor.IgorStandIn;

/**
 * The IGOR look-up (post, list, delete of reporting FIs) against the IGOR stand-in on this machine,
 * reached on its port through IGORUtils.HTTPS_PORT (the system property igor.port).
 */
class IgorServiceTest {

    IgorStandIn igor;
    /**
     * The value of IGORUtils.HTTPS_PORT before the test, written back in stopServer.
     */
    int productionPort;

    @BeforeAll
    static void startFx() throws Exception {
        PresenterDriver.startToolkit();
    }

    @BeforeEach
    void startServer() throws Exception {
        igor = IgorStandIn.start(0);
        igor.addApiKey("api-key-1");
        productionPort = IGORUtils.HTTPS_PORT;
        // The field is static, so the change also reaches the IGORUtils that request() creates.
        IGORUtils.HTTPS_PORT = igor.getPort();
    }

    @AfterEach
    void stopServer() {
        // The port is restored before closing, so it is back even if close throws.
        IGORUtils.HTTPS_PORT = productionPort;
        igor.close();
    }

    private static IgorService.Request request() {
        IgorService.Request request = new IgorService.Request();
        request.igorUtils = new IGORUtils();
        request.host = "localhost";
        request.apiKey = "api-key-1";
        request.organisationId = "42";
        request.acceptAllCertificates = true;
        return request;
    }

    @Test
    void postsListsAndDeletesAReportingFI() throws Exception {
        ReportingTypePeriod period = new ReportingTypePeriod();
        period.setReportingType("CRS");
        period.setReportingPeriod("2024-12-31");
        GGReportingFI fi = new GGReportingFI();
        fi.setName("Example Bank Ltd");
        fi.setOrganisationId(42);
        fi.addReportingType(period);

        IgorService.Request post = request();
        post.posts = Collections.singletonList(fi);
        // The post result already carries the list of FIs, so the new FI is read from posted.list;
        // a fresh server holds only this one.
        IgorService.Result posted = new IgorService.IgorTask(post).call();
        assertTrue(posted.errors.isEmpty(), posted.errors.toString());
        assertEquals(1, posted.list.size());
        FinancialInstitution listed = posted.list.get(0);
        assertEquals("Example Bank Ltd", listed.getName());
        assertEquals(42, listed.getOrganisationId());
        assertEquals("CRS", listed.getReportingTypePeriods().get(0).getReportingType());

        IgorService.Request delete = request();
        // The delete uses the ID the server assigned, taken from the list; the name appears in
        // error messages, as the failed-delete test shows.
        delete.deleteId = Integer.toString(listed.getId());
        delete.deleteName = listed.getName();
        IgorService.Result deleted = new IgorService.IgorTask(delete).call();
        assertTrue(deleted.errors.isEmpty(), deleted.errors.toString());
        // After a delete the result lists the remaining FIs, and the deleted ID must not be among
        // them.
        assertFalse(deleted.list.stream().anyMatch(f -> f.getId() == listed.getId()));
    }

    @Test
    void reportsAFailedDelete() throws Exception {
        IgorService.Request delete = request();
        // The fresh server never issued this ID, so the delete is answered with 404.
        delete.deleteId = "999999";
        delete.deleteName = "Unknown FI";
        IgorService.Result result = new IgorService.IgorTask(delete).call();
        assertEquals(1, result.errors.size());
        // The error text begins with deleteName, not with the ID.
        assertTrue(result.errors.get(0).startsWith("Unknown FI: IGOR answered 404"), result.errors.get(0));
    }
}
