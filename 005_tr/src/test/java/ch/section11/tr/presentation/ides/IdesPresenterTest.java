package ch.section11.tr.presentation.ides;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.DialogRecordingManager;

import com.airhacks.afterburner.injection.Injector;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IDES screen as the program runs it: with the FI key and the receiver's certificate saved in
 * its configuration, the start button builds the transmission archive of a FATCA payload (signed,
 * zipped, encrypted, key wrapped, with sender metadata). The receiver, with its own key in the
 * same screen, extracts it again: the metadata validates, the key and payload decrypt and the
 * signature holds.
 */
class IdesPresenterTest {

    static final String GIIN = "S519K4.99999.SL.756";
    static final String RECEIVER = "000000.00000.TA.840";
    static final String PAYLOAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ftc:FATCA_OECD xmlns:sfa=\"urn:oecd:ties:stffatcatypes:v2\" xmlns:ftc=\"urn:oecd:ties:fatca:v2\" version=\"2.0\">\n"
            + "<ftc:MessageSpec><sfa:SendingCompanyIN>" + GIIN + "</sfa:SendingCompanyIN>"
            + "<sfa:TransmittingCountry>CH</sfa:TransmittingCountry><sfa:ReceivingCountry>US</sfa:ReceivingCountry>"
            + "<sfa:MessageType>FATCA</sfa:MessageType><sfa:MessageRefId>CH2024US-NIL-1</sfa:MessageRefId>"
            + "<sfa:ReportingPeriod>2024-12-31</sfa:ReportingPeriod><sfa:Timestamp>2025-03-01T10:00:00</sfa:Timestamp></ftc:MessageSpec>\n"
            + "<ftc:FATCA><ftc:ReportingFI><sfa:ResCountryCode>CH</sfa:ResCountryCode>"
            + "<sfa:TIN issuedBy=\"CH\">" + GIIN + "</sfa:TIN><sfa:Name>Bank AG</sfa:Name>"
            + "<sfa:Address><sfa:CountryCode>CH</sfa:CountryCode><sfa:AddressFree>Zurich</sfa:AddressFree></sfa:Address>"
            + "<ftc:FilerCategory>FATCA601</ftc:FilerCategory><ftc:DocSpec><ftc:DocTypeIndic>FATCA11</ftc:DocTypeIndic>"
            + "<ftc:DocRefId>" + GIIN + ".FI1</ftc:DocRefId></ftc:DocSpec></ftc:ReportingFI>\n"
            + "<ftc:ReportingGroup><ftc:NilReport><ftc:DocSpec><ftc:DocTypeIndic>FATCA11</ftc:DocTypeIndic>"
            + "<ftc:DocRefId>" + GIIN + ".NIL1</ftc:DocRefId></ftc:DocSpec><ftc:NoAccountToReport>yes</ftc:NoAccountToReport>"
            + "</ftc:NilReport></ftc:ReportingGroup></ftc:FATCA>\n</ftc:FATCA_OECD>\n";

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
    void closeModule() throws Exception {
        fx(() -> {
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w instanceof Stage) {
                    ((Stage) w).close();
                }
            }
            return null;
        });
        Injector.forgetAll();
        Injector.setConfigurationSource(key -> null);
    }

    /** A key pair with a self-signed certificate: the .p12 and the .crt. */
    File[] keyMaterial(String name) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        X500Name subject = new X500Name("CN=" + name);
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
                new Date(System.currentTimeMillis() + 365L * 86400000L), subject, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry(name, pair.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
        File p12 = dir.resolve(name + ".p12").toFile();
        try (FileOutputStream out = new FileOutputStream(p12)) {
            ks.store(out, "secret".toCharArray());
        }
        File crt = dir.resolve(name + ".crt").toFile();
        Files.write(crt.toPath(), cert.getEncoded());
        return new File[] { p12, crt };
    }

    /** Enters the key material into the configuration card and saves it (to a file of this test). */
    void configure(IdesPresenter ides, String giin, File ownKey, File ownCert, File otherCert, File work) throws Exception {
        fx(() -> {
            text(ides, "giinTF", giin);
            text(ides, "pathToPrivateKeyTF", ownKey.getPath());
            text(ides, "privKeyPWF", "secret");
            text(ides, "pathToPublicKeyTF", ownCert.getPath());
            text(ides, "pathToISRPublicKeyTF", otherCert.getPath());
            text(ides, "workingDirTF", work.getPath());
            Field saveTo = IdesPresenter.class.getDeclaredField("tmpConfFile");
            saveTo.setAccessible(true);
            saveTo.set(ides, dir.resolve(giin + "-config.xml").toFile());
            invoke(ides, "handleSaveConfiguration");
            return null;
        });
    }

    @Test
    void buildsTheTransmissionArchiveAndTheReceiverExtractsIt() throws Exception {
        File[] fi = keyMaterial("fi");
        File[] irs = keyMaterial("irs");
        File payload = dir.resolve("payload.xml").toFile();
        Files.write(payload.toPath(), PAYLOAD.getBytes(StandardCharsets.UTF_8));
        File work = Files.createDirectory(dir.resolve("work")).toFile();

        DialogRecordingManager manager = fx(() -> {
            DialogRecordingManager m = new DialogRecordingManager();
            m.setStage(new Stage());
            m.loadLicense();
            Map<Object, Object> shared = new HashMap<>();
            shared.put("manager", m);
            Injector.forgetAll();
            Injector.setConfigurationSource(shared::get);
            return m;
        });
        IdesPresenter ides = fx(() -> {
            manager.getIDESParent();
            return manager.getIDESPresenter();
        });
        // the IRS certificate notice of the first opening is not part of this run
        fx(() -> {
            manager.dialogs.clear();
            return null;
        });
        configure(ides, GIIN, fi[0], fi[1], irs[1], work);

        // sender metadata and payload, then the start button (the steps as the screen offers them)
        fx(() -> {
            text(ides, "entityReceiverTF", RECEIVER);
            text(ides, "pathToPayloadXMLTF", payload.getPath());
            IdesPresenterTest.<CheckBox>field(ides, "step6_encryptAESHCTA").setSelected(false);
            invoke(ides, "handleStartArchiveClick");
            return null;
        });
        waitUntilIdle(ides, "archiveService");
        assertEquals(List.of(), manager.dialogs);
        assertTrue(manager.notifications.stream().anyMatch(n -> n.startsWith("Processing successful")), manager.notifications.toString());
        File archive = new File(fx(() -> IdesPresenterTest.<TextInputControl>field(ides, "payloadPathTF").getText()));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(archive)) {
            Collections.list(zip.entries()).stream().map(ZipEntry::getName).sorted().forEach(entries::add);
        }
        assertEquals(List.of(RECEIVER + "_Key", GIIN + "_Metadata.xml", GIIN + "_Payload"), entries);

        // the receiver's side: its own key, the FI certificate for the signature
        File received = Files.createDirectory(dir.resolve("received")).toFile();
        configure(ides, RECEIVER, irs[0], irs[1], fi[1], received);
        fx(() -> {
            text(ides, "pathToIRSResponseTF", archive.getPath());
            // the archive holds a report, not a notification
            IdesPresenterTest.<CheckBox>field(ides, "step7_validateNotification").setSelected(false);
            invoke(ides, "handleStartExtractIRSResponseClick");
            return null;
        });
        waitUntilIdle(ides, "extractService");
        assertEquals(List.of(), manager.dialogs);
        File extracted = fx(() -> IdesPresenterTest.<File>field(ides, "responseXMLFile"));
        String report = new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("<sfa:MessageRefId>CH2024US-NIL-1</sfa:MessageRefId>"), report);
        String metadata = new String(Files.readAllBytes(extracted.toPath().resolveSibling(GIIN + "_Metadata.xml")), StandardCharsets.UTF_8);
        assertTrue(metadata.contains("<FATCAEntityReceiverId>" + RECEIVER + "</FATCAEntityReceiverId>")
                && metadata.contains("<TaxYear>" + Year.now().minusYears(1) + "</TaxYear>")
                && metadata.contains("<FATCAEntCommunicationTypeCd>RPT</FATCAEntCommunicationTypeCd>"), metadata);
    }

    static void waitUntilIdle(IdesPresenter ides, String service) throws Exception {
        Thread.sleep(200);
        long end = System.currentTimeMillis() + 60_000;
        while (fx(() -> IdesPresenterTest.<Service<?>>field(ides, service).isRunning()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // the result handlers run in the FX event after the service ends
        fx(() -> null);
    }

    static <T> T fx(Callable<T> action) throws Exception {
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

    static void text(Object owner, String name, String value) {
        ((TextInputControl) field(owner, name)).setText(value);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException next) {
                // declared in a superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void invoke(Object owner, String name) throws ReflectiveOperationException {
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(owner);
    }
}
