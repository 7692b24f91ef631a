package ch.section11.tr.presentation.logfileviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The log viewer opens the log file the program writes and shows its lines with their level.
 */
class LogFileViewerTest {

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

    @Test
    @SuppressWarnings("unchecked")
    void showsTheLinesTheProgramLogged() throws Exception {
        String message = "log viewer check " + UUID.randomUUID();
        LoggerFactory.getLogger(LogFileViewerTest.class).warn(message);

        CompletableFuture<List<LogData>> shown = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                LogFileViewerView view = new LogFileViewerView();
                view.getView();
                LogFileViewerPresenter presenter = (LogFileViewerPresenter) view.getPresenter();
                presenter.showFileLines();
                Field lines = LogFileViewerPresenter.class.getDeclaredField("linesTextArea");
                lines.setAccessible(true);
                shown.complete(((ListView<LogData>) lines.get(presenter)).getItems());
            } catch (Throwable t) {
                shown.completeExceptionally(t);
            }
        });
        LogData line = shown.get(60, TimeUnit.SECONDS).stream().filter(l -> l.getLine().endsWith(message)).findFirst().orElse(null);
        assertTrue(line != null, "the logged line is not shown");
        assertEquals("WARN", line.getLevel());
    }
}
