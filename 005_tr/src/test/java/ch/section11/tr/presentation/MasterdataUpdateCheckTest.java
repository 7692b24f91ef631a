/*
 * Drives the master data screen from saving its settings to running both update checks. The
 * presenter saves to a file the test picks, with the update check box ticked, and the file is read
 * back to prove the flag was stored. The same presenter then runs its background check and its
 * manual check against a local update site that serves version 9999, patch 1. The background
 * result arrives through a CompletableFuture and the manual one through the notifications the
 * RecordingManager collects. The JVM proxy defaults and the update base are put back after each
 * test.
 */
package ch.section11.tr.presentation;

import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.invoke;
import static ch.section11.tr.PresenterDriver.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.model.masterdata.UpdateInfo;
import ch.section11.tr.presentation.masterdata.MasterdataPresenter;
import ch.section11.tr.presentation.masterdata.MasterdataView;

import java.io.File;
import java.net.Authenticator;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.CheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import stubs.update.UpdateSiteStandIn;

/**
 * Master data: the saved settings switch the update check on, and the check of the master data
 * screen reports the release published on the update site stand-in on this machine.
 */
@ExtendWith(PresenterDriver.class)
class MasterdataUpdateCheckTest {

    /**
     * Captured when the test instance is built, before the test body runs, so reset can put back
     * the JVM defaults that saving replaces.
     */
    private final ProxySelector proxySelector = ProxySelector.getDefault();
    private final Authenticator authenticator = Authenticator.getDefault();

    @TempDir
    Path dir;

    @AfterEach
    void reset() {
        // Clears the base the test set, so later tests in the same JVM do not reach the server
        // that has already been closed.
        UpdateService.setBaseForTests(null);
        // saving the settings sets the proxy of this JVM
        ProxySelector.setDefault(proxySelector);
        Authenticator.setDefault(authenticator);
    }

    @Test
    void savedSettingsTurnTheUpdateCheckOnAndItFindsTheNewRelease() throws Exception {
        // The RecordingManager started here collects the notifications that the last assertion
        // reads.
        RecordingManager manager = PresenterDriver.start(RecordingManager::new);

        // the settings file chosen with "Save as", then saved
        File settings = dir.resolve("masterdata.xml").toFile();
        // All work with the view runs on the FX thread through fx, which hands the presenter out
        // of the block for the checks that follow.
        MasterdataPresenter masterdata = fx(() -> {
            MasterdataView view = new MasterdataView();
            view.getView();
            MasterdataPresenter presenter = (MasterdataPresenter) view.getPresenter();
            set(presenter, "tmpConfFile", settings);
            ((CheckBox) get(presenter, "performUpdateCheckCB")).setSelected(true);
            // Saving writes to the tmpConfFile set above, so no Save as dialog is needed.
            invoke(presenter, "handleSaveConfiguration");
            return presenter;
        });
        // A fresh configuration loaded from the written file shows the flag reached disk, not only
        // the presenter's own state.
        MasterdataConfiguration saved = new MasterdataConfiguration();
        saved.loadFromFile(settings);
        assertTrue(saved.getPerformUpdateCheck());

        // The update site serves version2.json from dir, and version 9999 with patch 1 is what
        // both checks below must report.
        Files.writeString(dir.resolve("version2.json"), "{\"version\": 9999, \"patch\": 1}");
        // Port 0 lets the server pick a free port, which url() reports; try-with-resources stops
        // the server before reset runs.
        try (UpdateSiteStandIn updateSite = UpdateSiteStandIn.start(0, dir)) {
            UpdateService.setBaseForTests(updateSite.url());

            // the check the suite starts in the background when the settings ask for it
            CompletableFuture<UpdateInfo> found = new CompletableFuture<>();
            // The call must hand back a non-null value, while the consumer completes the future
            // with the UpdateInfo the site served.
            assertTrue(fx(() -> masterdata.checkUpdateInBackground(found::complete)) != null);
            // Waits at most 30 seconds, so a check that hangs fails the test instead of blocking
            // it.
            assertEquals(9999, found.get(30, TimeUnit.SECONDS).getVersion());

            // "Check for update" on the master data screen
            call(masterdata, "handleCheckUpdate");
            // Only the last notification is checked, and the whole list becomes the failure
            // message.
            assertTrue(manager.notifications.get(manager.notifications.size() - 1)
                    .startsWith("Update available: The new version TRSuite 9999 SP 1"), manager.notifications.toString());
        }
    }
}
