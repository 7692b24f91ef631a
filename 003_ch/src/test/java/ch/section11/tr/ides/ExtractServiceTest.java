/*
 * Runs the extraction task for step 7 alone and checks that the run fails. The task runs in the
 * test thread over a directory that holds an empty metadata file and a payload that is only an
 * empty FATCA_OECD root.
 */
package ch.section11.tr.ides;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Step 7 of the extraction (the HCTA screen's "validate XML") on an unpacked archive whose payload
 * holds no signed content: the run is not successful.
 */
class ExtractServiceTest {

    @TempDir
    Path dir;

    @Test
    void aPayloadWithoutSignedContentFailsTheRun() throws Exception {
        try {
            // Task passes its state changes through the FX thread, so the toolkit must be running.
            // A second startup in the same JVM throws, and the catch absorbs that.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyRunning) {
            // started by an earlier test
        }
        Files.write(dir.resolve("S519K4.99999.SL.756_Metadata.xml"), new byte[0]);
        Files.write(dir.resolve("S519K4.99999.SL.756_Payload.xml"), "<FATCA_OECD/>".getBytes(StandardCharsets.UTF_8));
        ExtractService service = new ExtractService();
        service.setArchiveFile(dir.resolve("archive.zip").toFile());
        service.setOutputDir(dir.toFile());
        service.setCommandMap(ExtractService.STEP7);
        service.setXmlSchema("ALL");

        Task<ExtractResult> task = service.createTask();
        // run does the work in this thread, so get returns at once and needs no executor.
        task.run();
        ExtractResult result = task.get();
        assertFalse(result.isSuccessfull(), result.getErrorMessage());
    }
}
