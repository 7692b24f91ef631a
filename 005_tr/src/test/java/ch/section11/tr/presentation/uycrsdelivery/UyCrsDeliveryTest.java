/*
 * Drives the UY delivery tab end to end: before each test the tab gets fresh fi and dgi key
 * material, a generated CRS payload and the Domestico 3.0 schema. Each test then starts the
 * archive build and waits until the recording manager has collected its outcome. One test acts as
 * the receiving side: it decrypts the upload with the dgi private key, unzips the Base64 content
 * and verifies the signature with the fi public key. The other runs the build twice to show that
 * the overwrite box lets the second run end in a notification rather than a dialog.
 */
package ch.section11.tr.presentation.uycrsdelivery;

import static ch.section11.tr.PresenterDriver.KEY_PASSWORD;
import static ch.section11.tr.PresenterDriver.call;
import static ch.section11.tr.PresenterDriver.crs1;
import static ch.section11.tr.PresenterDriver.crs3;
import static ch.section11.tr.PresenterDriver.fixAddress;
import static ch.section11.tr.PresenterDriver.fx;
import static ch.section11.tr.PresenterDriver.get;
import static ch.section11.tr.PresenterDriver.keyMaterial;
import static ch.section11.tr.PresenterDriver.set;
import static ch.section11.tr.PresenterDriver.text;
import static ch.section11.tr.PresenterDriver.type;
import static ch.section11.tr.PresenterDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.PresenterDriver;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crypto.XmlDigitalSignatureVerifier;
import ch.section11.tr.xml.SecureXml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipInputStream;

import javafx.scene.control.CheckBox;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.XMLCipher;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The UY tab: the delivery package of a CRS XML 3.0 report (signed, checked against Domestico
 * 3.0, zipped into the archivo, encrypted for the DGI certificate, checked against archivo.xsd
 * and archivo_cifrado.xsd) as handleStartArchiveClick builds it.
 */
@ExtendWith(PresenterDriver.class)
class UyCrsDeliveryTest {

    /**
     * Serves both as the tab's ruc field and as several identifiers inside the generated report,
     * so the two always agree.
     */
    static final String RUC = "211234560018";

    /**
     * JUnit gives each test a new directory, so keys, config file and work folder never carry over
     * between the two tests.
     */
    @TempDir
    Path dir;

    /**
     * Its notifications and dialogs lists are never cleared between runs, which is why start
     * counts runs cumulatively.
     */
    DialogRecordingManager manager;
    Object uy;
    File[] fi;
    File[] dgi;
    File upload;

    @BeforeEach
    void fillTheTab() throws Exception {
        manager = PresenterDriver.start();
        fi = keyMaterial(dir.toFile(), "fi");
        dgi = keyMaterial(dir.toFile(), "dgi");
        // Only work is created here; upload is where the tests expect the build to put the
        // encrypted file.
        File work = Files.createDirectories(dir.resolve("work")).toFile();
        upload = new File(work, "upload");
        uy = PresenterDriver.show(UyCrsDeliveryView::new);
        set(uy, "configFile", dir.resolve("TR-UyDeliveryConfig.xml").toFile());
        // Arguments alternate field name and value; the dgi public key goes into the field named
        // pathToHCTAPublicKeyTF.
        type(uy, "pathToPrivateKeyTF", fi[0].getPath(), "pathToPublicKeyTF", fi[1].getPath(), "privKeyPWF", KEY_PASSWORD,
                "pathToHCTAPublicKeyTF", dgi[1].getPath(), "workingDirTF", work.getPath(), "ruc_TF", RUC,
                "receivingCountry_TF", "AR", "taxYearTF", "2024");
        // This has to come before the payload is built, because crs1 reads the generated id back
        // from senderFileIdTF.
        call(uy, "handleAddSenderFileID");
        // the report's MessageRefId is the DGI file id
        File payload = crs3(crs1("UY", "AR", RUC, text(uy, "senderFileIdTF"), RUC, fixAddress("Av. 18 de Julio", "11100",
                "Montevideo"), "UY2024AR." + RUC + ".", "AR", "20123456786", fixAddress("Florida", "1005", "Buenos Aires")),
                dir.resolve("uy.xml").toFile());
        type(uy, "pathToPayloadXMLTF", payload.getPath());
        // The lambda returns null only because fx expects a result.
        fx(() -> {
            ((javafx.scene.control.ComboBox<String>) get(uy, "xsd_step2CB")).getSelectionModel()
                    .select("CrsXML_v3.0_Domestico_v3.0.xsd");
            return null;
        });
    }

    /**
     * runs is a running total, since the lists are never reset: after one finished build the count
     * is 1, so start(2) waits for the second build alone. A dialog counts as well, so a failed
     * build also ends the wait, and the assertions that follow report the dialogs.
     */
    private void start(int runs) throws Exception {
        call(uy, "handleStartArchiveClick");
        waitFor(() -> manager.notifications.size() + manager.dialogs.size() >= runs);
    }

    @Test
    void buildsTheEncryptedFileTheDgiCanOpen() throws Exception {
        start(1);
        // The dialogs are the failure message, so a failed build shows its errors.
        assertEquals(List.of("Processing successful: Transmission archive(s) are ready to upload."), manager.notifications,
                manager.dialogs.toString());
        String fileId = text(uy, "senderFileIdTF");
        File encrypted = new File(upload, fileId + ".xml");

        // the DGI decrypts the content with its private key ...
        Init.init();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dgi[0])) {
            ks.load(in, KEY_PASSWORD.toCharArray());
        }
        // Takes the first alias, which relies on the PKCS12 file holding a single key entry.
        Key dgiKey = ks.getKey(ks.aliases().nextElement(), KEY_PASSWORD.toCharArray());
        DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
        // Must be namespace aware, or the getElementsByTagNameNS lookups below find nothing.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(encrypted);
        Element data = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData").item(0);
        XMLCipher cipher = XMLCipher.getInstance();
        // No content key is passed here; the key set with setKEK unwraps the EncryptedKey carried
        // in the data's KeyInfo.
        cipher.init(XMLCipher.DECRYPT_MODE, null);
        cipher.setKEK(dgiKey);
        // doFinal replaces the EncryptedData element in doc with the plaintext, so the next lookup
        // sees contenido.
        cipher.doFinal(doc, data);
        // The trim matters because the basic Base64 decoder throws on line breaks or spaces around
        // the content.
        String content = doc.getElementsByTagNameNS("http://dgi.gub.uy/crs", "contenido").item(0).getTextContent().trim();

        // ... unzips the signed report and checks the signature
        File signed = dir.resolve("signed.xml").toFile();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(content)))) {
            // The archive's first entry must carry the file id as its name; Files.copy then reads
            // only that entry's bytes.
            assertEquals(fileId + ".xml", zip.getNextEntry().getName());
            Files.copy(zip, signed.toPath());
        }
        ArrayList<String> errors = new ArrayList<>();
        assertTrue(new XmlDigitalSignatureVerifier().isXmlDigitalSignatureValid(signed.getPath(), fi[1].getPath(), errors),
                errors.toString());
        // The trailing "<" makes sure the MessageRefId is exactly the file id, not a longer value
        // that starts with it.
        assertTrue(Files.readString(signed.toPath(), StandardCharsets.UTF_8).contains("<crs:MessageRefId>" + fileId + "<"));
    }

    @Test
    void overwritesTheUploadFileWhenTicked() throws Exception {
        start(1);
        // The box is ticked only after the first build, so the first build writes a new file
        // without it.
        fx(() -> {
            ((CheckBox) get(uy, "overwriteFilesCB")).setSelected(true);
            return null;
        });
        // Waits for a total of 2, the first run's notification included.
        start(2);
        assertEquals(2, manager.notifications.size(), manager.dialogs.toString());
        assertTrue(manager.dialogs.isEmpty(), manager.dialogs.toString());
    }
}
