/*
 * Logs a WARN line with a unique text, then opens the log viewer and loads the lines on the JavaFX
 * thread. The line ending with that text must be shown with level WARN.
 */
package ch.section11.tr.presentation.logfileviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;

import java.util.List;
import java.util.UUID;

import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The log viewer opens the log file the program writes and shows its lines with their level.
 */
class LogFileViewerTest {

    @Test
    void showsTheLinesTheProgramLogged() throws Exception {
        // The random UUID keeps lines left by earlier runs from matching.
        String message = "log viewer check " + UUID.randomUUID();
        LoggerFactory.getLogger(LogFileViewerTest.class).warn(message);

        // No test extension is registered here, so the JavaFX toolkit must be started by hand
        // before fx is used.
        PresenterDriver.startToolkit();
        List<LogData> shown = PresenterDriver.fx(() -> {
            LogFileViewerView view = new LogFileViewerView();
            view.getView();
            LogFileViewerPresenter presenter = (LogFileViewerPresenter) view.getPresenter();
            presenter.showFileLines();
            return PresenterDriver.<ListView<LogData>>get(presenter, "linesTextArea").getItems();
        });
        LogData line = shown.stream().filter(l -> l.getLine().endsWith(message)).findFirst().orElse(null);
        assertTrue(line != null, "the logged line is not shown");
        assertEquals("WARN", line.getLevel());
    }
}
