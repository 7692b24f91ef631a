package ch.section11.tr.presentation.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.RecordingManager;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.presentation.crs.CrsPresenter;

import com.airhacks.afterburner.injection.Injector;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The documentation dialog as the CRS module runs it: the choices made in the dialog decide what
 * the module writes.
 */
class DocumentationDialogTest {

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

    @AfterEach
    void reset() {
        Injector.forgetAll();
        Injector.setConfigurationSource(k -> null);
    }

    @Test
    void onePdfPerAccountWithAnonymizedNames() throws Exception {
        File workItem = Files.writeString(dir.resolve("crs.trwi"), WORK_ITEM, StandardCharsets.UTF_8).toFile();
        Path folder = Files.createDirectory(dir.resolve("docs"));
        RecordingManager manager = fx(() -> {
            RecordingManager m = new RecordingManager();
            m.setStage(new Stage());
            Map<Object, Object> shared = new HashMap<>();
            shared.put("manager", m);
            shared.put("errorBus", ErrorBus.getErrorBus());
            shared.put("hostServices", new Application() {
                @Override
                public void start(Stage stage) {
                }
            }.getHostServices());
            Injector.forgetAll();
            Injector.setConfigurationSource(shared::get);
            return m;
        });
        CrsPresenter crs = fx(() -> {
            manager.getCRSParent();
            assertTrue(manager.getCRSPresenter().loadWork(workItem));
            return manager.getCRSPresenter();
        });

        // the module's "Create documentation" waits for the dialog
        Platform.runLater(() -> {
            try {
                invoke(crs, "handleCreateDocumentation");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        Stage dialog = fx(() -> field(crs, "docuStage"));
        long end = System.currentTimeMillis() + 30_000;
        while (!fx(dialog::isShowing) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        DocumentationPresenter documentation = fx(() -> (DocumentationPresenter) ((DocumentationView) field(crs, "docuView")).getPresenter());
        fx(() -> {
            ((ChoiceBox<String>) field(documentation, "fileType")).getSelectionModel().select(DocumentationPresenter.MULTIPLE_FILES);
            ((TextField) field(documentation, "pathTF")).setText(folder.toString());
            ((CheckBox) field(documentation, "anonymizeCB")).setSelected(true);
            documentation.handleGenerateClick();
            return null;
        });

        end = System.currentTimeMillis() + 30_000;
        while (folder.toFile().list().length == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        String[] written = folder.toFile().list();
        assertEquals(1, written.length);
        assertTrue(written[0].startsWith("CH-ACC-0001_") && written[0].endsWith(".pdf"), written[0]);
        assertFalse(written[0].contains("Muster"), "the name is not anonymized: " + written[0]);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    private static Object invoke(Object target, String name) throws ReflectiveOperationException {
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private static <T> T fx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }
}
