/*
 * Checks UpdateService against a local server serving a temporary directory. fetchUpdateInfo reads
 * version2.json from the base set by setBaseForTests, and isNewer compares the fetched version and
 * patch with an installed pair. When the file is absent, the version is Integer.MIN_VALUE, which
 * counts as newer than nothing.
 */
package ch.section11.tr.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.model.masterdata.UpdateInfo;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.update.UpdateSiteStandIn;

/**
 * The update check against the update site stand-in on this machine.
 */
class UpdateServiceTest {

    @TempDir
    Path site;

    @AfterEach
    void production() {
        UpdateService.setBaseForTests(null);
    }

    @Test
    void reportsThePublishedReleaseAsNewer() throws Exception {
        Files.writeString(site.resolve("version2.json"), "{\"version\": 3, \"patch\": 2}");
        // Port 0 lets the server choose a free port, and url() gives the base to use.
        try (UpdateSiteStandIn updateSite = UpdateSiteStandIn.start(0, site)) {
            UpdateService.setBaseForTests(updateSite.url());
            UpdateInfo info = UpdateService.fetchUpdateInfo(new MasterdataConfiguration());
            assertEquals(3, info.getVersion());
            assertEquals(2, info.getPatch());
            // Same version 3: patch 2 is newer than installed patch 1, but an equal pair is not.
            assertTrue(UpdateService.isNewer(info, 3, 1));
            assertFalse(UpdateService.isNewer(info, 3, 2));
        }
    }

    @Test
    void aSiteWithoutReleaseInfoGivesNoInformation() throws Exception {
        // No version2.json is written, so the site has no release information to serve.
        try (UpdateSiteStandIn updateSite = UpdateSiteStandIn.start(0, site)) {
            UpdateService.setBaseForTests(updateSite.url());
            UpdateInfo info = UpdateService.fetchUpdateInfo(new MasterdataConfiguration());
            // Integer.MIN_VALUE marks the missing information, so it is not newer than even
            // version 0, patch 0.
            assertEquals(Integer.MIN_VALUE, info.getVersion());
            assertFalse(UpdateService.isNewer(info, 0, 0));
        }
    }
}
