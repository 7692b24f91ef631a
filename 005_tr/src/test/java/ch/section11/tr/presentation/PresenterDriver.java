package ch.section11.tr.presentation;

import ch.section11.stream.crs3.CRS3OECDStreamHelper;
import ch.section11.tr.DialogRecordingManager;
import ch.section11.tr.Manager;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.error.ErrorBus;

import com.airhacks.afterburner.injection.Injector;
import com.airhacks.afterburner.views.FXMLView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Runs a screen as the program does for the tests of the national CRS screens: the FX toolkit, the
 * injected manager (recording its dialogs), the view shown in a window, its handlers and fields.
 */
public final class PresenterDriver {

    public static final String KEY_PASSWORD = "secret";

    private PresenterDriver() {
    }

    /** Starts the FX toolkit and injects a recording manager into the views created next. */
    public static DialogRecordingManager start() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            started.complete(null);
        }
        Platform.setImplicitExit(false);
        started.get(30, TimeUnit.SECONDS);
        return fx(() -> {
            DialogRecordingManager manager = new DialogRecordingManager();
            manager.setStage(new Stage());
            Map<Object, Object> properties = new HashMap<>();
            properties.put("errorBus", ErrorBus.getErrorBus());
            Injector.forgetAll();
            Injector.setConfigurationSource(properties::get);
            Injector.setModelOrService(Manager.class, manager);
            return manager;
        });
    }

    /** Closes the windows and resets the injector state that {@link #start()} set. */
    public static void stop() throws Exception {
        fx(() -> {
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w instanceof Stage && w.isShowing()) {
                    ((Stage) w).close();
                }
            }
            Injector.forgetAll();
            Injector.setConfigurationSource(k -> null);
            return null;
        });
    }

    /** Creates the view, shows it in a window of its own and returns its presenter. */
    public static Object show(Supplier<FXMLView> view) throws Exception {
        return fx(() -> {
            FXMLView v = view.get();
            Stage stage = new Stage();
            stage.setScene(new Scene(v.getView(), 1000, 800));
            stage.show();
            return v.getPresenter();
        });
    }

    public static <T> T fx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(120, TimeUnit.SECONDS);
    }

    /** Runs a handler (or any method) of the presenter on the FX thread. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        return fx(() -> {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        });
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Types the values into the text fields of the presenter: name, value, name, value, ... */
    public static void type(Object presenter, String... namesAndValues) throws Exception {
        fx(() -> {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                ((TextInputControl) get(presenter, namesAndValues[i])).setText(namesAndValues[i + 1]);
            }
            return null;
        });
    }

    public static String text(Object presenter, String name) throws Exception {
        return fx(() -> ((TextInputControl) get(presenter, name)).getText());
    }

    /** Waits until the condition holds, checked on the FX thread after the pending events. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!fx(condition::getAsBoolean) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** A key pair with a self-signed certificate: the .p12 (password {@link #KEY_PASSWORD}) and the .crt. */
    public static File[] keyMaterial(File dir, String name) throws Exception {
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
        ks.setKeyEntry(name, pair.getPrivate(), KEY_PASSWORD.toCharArray(), new Certificate[] { cert });
        File p12 = new File(dir, name + ".p12");
        try (FileOutputStream out = new FileOutputStream(p12)) {
            ks.store(out, KEY_PASSWORD.toCharArray());
        }
        File crt = new File(dir, name + ".crt");
        Files.write(crt.toPath(), cert.getEncoded());
        return new File[] { p12, crt };
    }

    /** A small CRS XML 1.0 report: one reporting FI and one account of an individual. */
    public static String crs1(String transmitting, String receiving, String senderIn, String messageRefId, String fiIn,
            String fiAddress, String docRefPrefix, String holderCountry, String holderTin, String holderAddress) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<crs:CRS_OECD xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\""
                + " xmlns:stf=\"urn:oecd:ties:stf:v4\" version=\"1.0\">\n"
                + "<crs:MessageSpec><crs:SendingCompanyIN>" + senderIn + "</crs:SendingCompanyIN>"
                + "<crs:TransmittingCountry>" + transmitting + "</crs:TransmittingCountry><crs:ReceivingCountry>" + receiving
                + "</crs:ReceivingCountry><crs:MessageType>CRS</crs:MessageType><crs:MessageRefId>" + messageRefId
                + "</crs:MessageRefId><crs:MessageTypeIndic>CRS701</crs:MessageTypeIndic>"
                + "<crs:ReportingPeriod>2024-12-31</crs:ReportingPeriod><crs:Timestamp>2025-03-01T10:00:00</crs:Timestamp>"
                + "</crs:MessageSpec>\n<crs:CrsBody><crs:ReportingFI><crs:ResCountryCode>" + transmitting + "</crs:ResCountryCode>"
                + "<crs:IN issuedBy=\"" + transmitting + "\">" + fiIn + "</crs:IN><crs:Name>Example Bank</crs:Name>"
                + "<crs:Address><cfc:CountryCode>" + transmitting + "</cfc:CountryCode>" + fiAddress + "</crs:Address>"
                + "<crs:DocSpec><stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>" + docRefPrefix + "FI-000000001"
                + "</stf:DocRefId></crs:DocSpec></crs:ReportingFI><crs:ReportingGroup><crs:AccountReport><crs:DocSpec>"
                + "<stf:DocTypeIndic>OECD1</stf:DocTypeIndic><stf:DocRefId>" + docRefPrefix + "000000001</stf:DocRefId>"
                + "</crs:DocSpec><crs:AccountNumber>ACC0001</crs:AccountNumber><crs:AccountHolder><crs:Individual>"
                + "<crs:ResCountryCode>" + holderCountry + "</crs:ResCountryCode><crs:TIN issuedBy=\"" + holderCountry + "\">"
                + holderTin + "</crs:TIN><crs:Name><crs:FirstName>Anna</crs:FirstName><crs:LastName>Muster</crs:LastName>"
                + "</crs:Name><crs:Address><cfc:CountryCode>" + holderCountry + "</cfc:CountryCode>" + holderAddress
                + "</crs:Address><crs:BirthInfo><crs:BirthDate>1980-01-01</crs:BirthDate></crs:BirthInfo></crs:Individual>"
                + "</crs:AccountHolder><crs:AccountBalance currCode=\"EUR\">1500.00</crs:AccountBalance></crs:AccountReport>"
                + "</crs:ReportingGroup></crs:CrsBody>\n</crs:CRS_OECD>\n";
    }

    /** The report as the CRS window exports it in CRS XML 3.0 (loaded, then written by the CRS 3 stream helper). */
    public static File crs3(String crs1Xml, File out) throws Exception {
        File in = new File(out.getParentFile(), out.getName() + ".crs1.xml");
        Files.write(in.toPath(), crs1Xml.getBytes(StandardCharsets.UTF_8));
        ArrayList<String> errors = new ArrayList<>();
        CRSOECD crs = new Crs3Utils().loadCrsOecdFile(in, errors, "1.0");
        crs.setVersion("3.0");
        CRS3OECDStreamHelper helper = new CRS3OECDStreamHelper();
        helper.setCrsVersion("3.0");
        if (!helper.exportPayload(crs, out, errors)) {
            throw new IllegalStateException(errors.toString());
        }
        return out;
    }

    /** A structured address (street, post code, city) of a CRS XML 1.0 report. */
    public static String fixAddress(String street, String postCode, String city) {
        return "<cfc:AddressFix><cfc:Street>" + street + "</cfc:Street><cfc:PostCode>" + postCode
                + "</cfc:PostCode><cfc:City>" + city + "</cfc:City></cfc:AddressFix>";
    }

    public static String freeAddress(String text) {
        return "<cfc:AddressFree>" + text + "</cfc:AddressFree>";
    }
}
