/*
 * Opens the About view on a shown stage and hands its presenter that stage, then drives its
 * handlers. An unverifiable licence key must be refused by both the presenter and the manager. The
 * info button must open a popover whose table lists the system properties. The stored licence key
 * is read before each test and written back after it.
 */
package ch.section11.tr.presentation.about;

import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.invoke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager;
import ch.section11.tr.util.Utils;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The About dialog: its licence entry and the system information it opens.
 */
@ExtendWith(PresenterDriver.class)
class AboutDialogTest {

    RecordingManager manager;
    AboutPresenter about;
    Stage stage;
    String storedKey;

    @BeforeEach
    void openAbout() throws Exception {
        // Saved first, so restore can put back the value from before the test.
        storedKey = Utils.getEncryptedLicenseKeyFromPreferences();
        manager = PresenterDriver.start(RecordingManager::new);
        stage = fx(() -> {
            AboutView view = new AboutView();
            Stage s = new Stage();
            s.setScene(new Scene(view.getView()));
            about = (AboutPresenter) view.getPresenter();
            // The presenter needs this stage because its OK handler closes it on the second click.
            about.setDialogStage(s);
            s.show();
            return s;
        });
    }

    @AfterEach
    void restore() {
        // the key entered here is not left behind
        Utils.setEncryptedLicenseKeyInPreferences(storedKey);
    }

    @Test
    void licenceEntryRefusesAKeyItCannotVerify() throws Exception {
        Button ok = get(about, "ok");
        fx(() -> {
            ((TextField) get(about, "licenseTF")).setText("NOT-A-LICENCE-KEY");
            return null;
        });
        // Before the first click the button reads Apply; afterwards it reads OK, and only the
        // second click closes the dialog.
        assertEquals("Apply", fx(ok::getText));
        fx(() -> invoke(about, "handleokClick"));

        assertFalse(about.getLicense().isValid());
        // The manager's licence must stay invalid as well, not only the presenter's.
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
            PopOver popOver = get(about, "popover");
            assertTrue(popOver.isShowing());
            // The table is found inside the popover's content by its id.
            return (TableView<Pair<String, String>>) popOver.getContentNode().lookup("#sysTable");
        });
        // Pair equality compares both key and value, so the row must hold this JVM's own
        // java.version.
        assertTrue(fx(() -> table.getItems().contains(new Pair<>("java.version", System.getProperty("java.version")))));
    }
}
