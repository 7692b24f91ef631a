package ch.section11.tr.presentation.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.RecordingManager;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.util.Utils;

import com.airhacks.afterburner.injection.Injector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The About dialog: its licence entry and the system information it opens.
 */
class AboutDialogTest {

    RecordingManager manager;
    AboutPresenter about;
    Stage stage;
    String storedKey;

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
    void openAbout() throws Exception {
        storedKey = Utils.getEncryptedLicenseKeyFromPreferences();
        manager = fx(RecordingManager::new);
        manager.loadLicense();
        Map<Object, Object> shared = new HashMap<>();
        shared.put("manager", manager);
        shared.put("errorBus", ErrorBus.getErrorBus());
        shared.put("hostServices", new Application() {
            @Override
            public void start(Stage primaryStage) {
            }
        }.getHostServices());
        Injector.forgetAll();
        Injector.setConfigurationSource(shared::get);
        stage = fx(() -> {
            AboutView view = new AboutView();
            Stage s = new Stage();
            s.setScene(new Scene(view.getView()));
            about = (AboutPresenter) view.getPresenter();
            about.setDialogStage(s);
            s.show();
            return s;
        });
    }

    @AfterEach
    void restore() throws Exception {
        // the key entered here is not left behind
        Utils.setEncryptedLicenseKeyInPreferences(storedKey);
        fx(() -> {
            stage.close();
            return null;
        });
        Injector.forgetAll();
        Injector.setConfigurationSource(k -> null);
    }

    @Test
    void licenceEntryRefusesAKeyItCannotVerify() throws Exception {
        Button ok = fx(() -> field(about, "ok"));
        fx(() -> {
            ((TextField) field(about, "licenseTF")).setText("NOT-A-LICENCE-KEY");
            return null;
        });
        assertEquals("Apply", fx(ok::getText));
        fx(() -> invoke(about, "handleokClick"));

        assertFalse(about.getLicense().isValid());
        assertFalse(manager.getLicense().isValid(), "the program took a key it cannot verify");
        assertEquals("OK", fx(ok::getText));
        assertTrue(fx(stage::isShowing), "Apply keeps the dialog open");
        fx(() -> invoke(about, "handleokClick"));
        assertFalse(fx(stage::isShowing));
    }

    @Test
    @SuppressWarnings("unchecked")
    void systemInfoListsTheSystemProperties() throws Exception {
        TableView<Pair<String, String>> table = fx(() -> {
            invoke(about, "handleInfoClick");
            PopOver popOver = field(about, "popover");
            assertTrue(popOver.isShowing());
            return (TableView<Pair<String, String>>) popOver.getContentNode().lookup("#sysTable");
        });
        assertTrue(fx(() -> table.getItems().contains(new Pair<>("java.version", System.getProperty("java.version")))));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException notHere) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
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
