/*
 * Builds a CRS delivery in the MY view from a generated CRS 3.0 file, then plays the receiver by
 * hand with AESKeyUtils and XmlDigitalSignatureVerifier, so the package is checked by code outside
 * the view. The view is shown through PresenterDriver, configured by field name, saved and
 * started, and the first recorded dialog marks the end of the run. Two key pairs are made: the FI
 * pair signs, and the hidef pair's private key unwraps the AES key.
 */
package ch.section11.tr.presentation.mycrsdelivery;

import static ch.section11.tr.PresenterDriver.KEY_PASSWORD;
import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.crs1;
import static ch.section11.tr.PresenterDriver.crs3;
import static ch.section11.tr.PresenterDriver.fixAddress;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.keyMaterial;
import static ch.section11.tr.PresenterDriver.set;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.XmlDigitalSignatureVerifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.scene.control.CheckBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MY tab: the delivery package built with all steps from a CRS XML 3.0 file (validated,
 * signed, compressed, encrypted, AES key wrapped for the receiver, sender metadata, zipped), and
 * opened again on the receiver's side.
 */
@ExtendWith(PresenterDriver.class)
class MyCrsDeliveryTest {

    /**
     * Used as the CRS identifier in the payload and typed into myCrsIdTF. It prefixes the three
     * archive entries and the payload XML inside the inner zip, and it is part of the sender file
     * id.
     */
    static final String MY_CRS_ID = "12345678";

    @TempDir
    Path dir;

    @Test
    void buildsTheDeliveryPackageTheReceiverCanOpen() throws Exception {
        DialogRecordingManager manager = PresenterDriver.start();
        // The document reference MY2024-0001 given here is what the last assertion looks for in
        // the decrypted, signed XML.
        File payload = crs3(crs1("MY", "MY", MY_CRS_ID, "MY2024-0001", MY_CRS_ID, fixAddress("Jalan 1", "50000", "Kuala Lumpur"),
                "MY2024-", "DE", "86095742719", fixAddress("Hauptstrasse", "10115", "Berlin")), dir.resolve("my.xml").toFile());
        File[] fi = keyMaterial(dir.toFile(), "fi");
        File[] hidef = keyMaterial(dir.toFile(), "hidef");
        File work = Files.createDirectories(dir.resolve("work")).toFile();

        Object my = PresenterDriver.show(MyCrsDeliveryView::new);
        set(my, "configFile", dir.resolve("TR-MyDeliveryConfig.xml").toFile());
        // The senderFileIdTF value is later expected verbatim as SenderFileId in the metadata.
        type(my, "pathToPrivateKeyTF", fi[0].getPath(), "pathToPublicKeyTF", fi[1].getPath(), "privKeyPWF", KEY_PASSWORD,
                "pathToHCTAPublicKeyTF", hidef[1].getPath(), "myCrsIdTF", MY_CRS_ID, "workingDirTF", work.getPath(),
                "senderCountryCdTF", "MY", "receiverCountryCdTF", "MY", "senderFileIdTF", "CRS_MY" + MY_CRS_ID + "202501010001",
                "taxYearTF", "2024", "eMailTF", "ops@example.my", "pathToPayloadXMLTF", payload.getPath());
        fx(() -> {
            // Every listed step is ticked explicitly, whatever the view's defaults; step7 is not
            // in the list and keeps its state.
            for (String step : new String[] { "step1_validateXML", "step2_signXML", "step3_compressXML", "step4_encryptXML",
                    "step5_encryptAES", "step6_createSenderMetadata", "step8_createZIP" }) {
                ((CheckBox) get(my, step)).setSelected(true);
            }
            return null;
        });
        call(my, "saveConfig");
        call(my, "handleStartArchiveClick");
        // Completion is reported by a dialog, so the test waits for any dialog and then checks
        // that the first one is the success message naming work/upload.
        waitFor(() -> !manager.dialogs.isEmpty());
        assertEquals("link: File created in folder: upload successful.: " + new File(work, "upload").getPath(),
                manager.dialogs.get(0), manager.dialogs.toString());

        // Exactly one archive is expected. listFiles returns null if the upload folder is missing,
        // and uploads.length would then fail.
        File[] uploads = new File(work, "upload").listFiles();
        assertEquals(1, uploads.length);
        Path opened = Files.createDirectories(dir.resolve("opened"));
        try (ZipFile zip = new ZipFile(uploads[0])) {
            // Names are kept in zip order, not sorted, so the assertion also fixes the entry
            // order: payload, key, metadata.
            List<String> names = zip.stream().map(ZipEntry::getName).collect(Collectors.toList());
            assertEquals(List.of(MY_CRS_ID + "_CRS_Payload", MY_CRS_ID + "_CRS_Key", MY_CRS_ID + "_CRS_Metadata.xml"), names);
            for (String name : names) {
                // The entries are copied out as files because the decryption utilities below take
                // File arguments.
                Files.copy(zip.getInputStream(zip.getEntry(name)), opened.resolve(name));
            }
        }
        String metadata = Files.readString(opened.resolve(MY_CRS_ID + "_CRS_Metadata.xml"), StandardCharsets.UTF_8);
        assertTrue(metadata.contains("<SenderFileId>CRS_MY" + MY_CRS_ID + "202501010001</SenderFileId>"), metadata);

        // the receiver unwraps the AES key, decrypts and unzips the payload and checks the signature
        ArrayList<String> errors = new ArrayList<>();
        AESKeyUtils aes = new AESKeyUtils();
        File key = opened.resolve("key").toFile();
        // The wrapped AES key is decrypted with hidef's private key, the receiver's side. The two
        // false flags are passed as they stand, and errors collects messages that are shown on
        // failure.
        assertTrue(aes.decryptAESKeyWithPrivateKey(opened.resolve(MY_CRS_ID + "_CRS_Key").toFile(), key, hidef[0],
                KEY_PASSWORD, false, false, errors), errors.toString());
        File payloadZip = opened.resolve("payload.zip").toFile();
        // The decrypted payload is itself a zip holding MY_CRS_ID_CRS_Payload.xml, the signed XML.
        assertTrue(aes.decryptFileWithAES(opened.resolve(MY_CRS_ID + "_CRS_Payload").toFile(), payloadZip, key, errors),
                errors.toString());
        File signed = opened.resolve("signed.xml").toFile();
        try (ZipFile zip = new ZipFile(payloadZip)) {
            Files.copy(zip.getInputStream(zip.getEntry(MY_CRS_ID + "_CRS_Payload.xml")), signed.toPath());
        }
        // The signature is checked against the FI certificate fi[1], the key pair that signed on
        // the sender's side.
        assertTrue(new XmlDigitalSignatureVerifier().isXmlDigitalSignatureValid(signed.getPath(), fi[1].getPath(), errors),
                errors.toString());
        assertTrue(Files.readString(signed.toPath(), StandardCharsets.UTF_8).contains("MY2024-0001"));
    }
}
