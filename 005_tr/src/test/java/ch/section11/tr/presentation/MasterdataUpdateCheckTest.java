package ch.section11.tr.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.RecordingManager;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.model.masterdata.UpdateInfo;
import ch.section11.tr.presentation.masterdata.MasterdataPresenter;
import ch.section11.tr.presentation.masterdata.MasterdataView;

import com.airhacks.afterburner.injection.Injector;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.ProxySelector;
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
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.update.UpdateSiteStandIn;

/**
 * Master data: the saved settings switch the update check on, and the check of the master data
 * screen reports the release published on the update site stand-in on this machine.
 */
class MasterdataUpdateCheckTest {

    private final ProxySelector proxySelector = ProxySelector.getDefault();
    private final Authenticator authenticator = Authenticator.getDefault();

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
        UpdateService.setBaseForTests(null);
        // saving the settings sets the proxy of this JVM
        ProxySelector.setDefault(proxySelector);
        Authenticator.setDefault(authenticator);
        Injector.forgetAll();
        Injector.setConfigurationSource(k -> null);
    }

    @Test
    void savedSettingsTurnTheUpdateCheckOnAndItFindsTheNewRelease() throws Exception {
        RecordingManager manager = fx(RecordingManager::new);
        Map<Object, Object> shared = new HashMap<>();
        shared.put("manager", manager);
        shared.put("errorBus", ErrorBus.getErrorBus());
        shared.put("hostServices", new Application() {
            @Override
            public void start(Stage stage) {
            }
        }.getHostServices());
        Injector.forgetAll();
        Injector.setConfigurationSource(shared::get);

        // the settings file chosen with "Save as", then saved
        File settings = dir.resolve("masterdata.xml").toFile();
        MasterdataPresenter masterdata = fx(() -> {
            MasterdataView view = new MasterdataView();
            view.getView();
            MasterdataPresenter presenter = (MasterdataPresenter) view.getPresenter();
            field(presenter, "tmpConfFile").set(presenter, settings);
            ((CheckBox) field(presenter, "performUpdateCheckCB").get(presenter)).setSelected(true);
            invoke(presenter, "handleSaveConfiguration");
            return presenter;
        });
        MasterdataConfiguration saved = new MasterdataConfiguration();
        saved.loadFromFile(settings);
        assertTrue(saved.getPerformUpdateCheck());

        Files.writeString(dir.resolve("version2.json"), "{\"version\": 9999, \"patch\": 1}");
        try (UpdateSiteStandIn updateSite = UpdateSiteStandIn.start(0, dir)) {
            UpdateService.setBaseForTests(updateSite.url());

            // the check the suite starts in the background when the settings ask for it
            CompletableFuture<UpdateInfo> found = new CompletableFuture<>();
            assertTrue(fx(() -> masterdata.checkUpdateInBackground(found::complete)) != null);
            assertEquals(9999, found.get(30, TimeUnit.SECONDS).getVersion());

            // "Check for update" on the master data screen
            fx(() -> invoke(masterdata, "handleCheckUpdate"));
            assertTrue(manager.notifications.get(manager.notifications.size() - 1)
                    .startsWith("Update available: The new version TRSuite 9999 SP 1"), manager.notifications.toString());
        }
    }

    private static Field field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
