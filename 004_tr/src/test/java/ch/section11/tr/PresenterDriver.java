/*
 * Test helpers that drive the program's JavaFX screens outside the application. start brings up
 * the toolkit and hands a new manager, the error bus and host services to the afterburner
 * injector, so views created afterwards receive them. show, call, type and text then create views
 * and work their presenters through reflection, always on the FX thread via fx. stop closes every
 * window and clears the injector, and the JUnit callback runs it after each test. The remaining
 * methods build shared test data: an RSA key pair with its certificate, and CRS reports in XML 1.0
 * and 3.0.
 */
package ch.section11.tr;

import ch.section11.stream.crs3.CRS3OECDStreamHelper;
import ch.section11.tr.RecordingManager.DialogRecordingManager;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.error.ErrorBus;

import com.airhacks.afterburner.injection.Injector;
import com.airhacks.afterburner.views.FXMLView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Runs the program's screens for the tests as TRSuite does: the FX toolkit, the manager shared with
 * every view, the views in windows of their own, their handlers and fields (reached by name); and
 * the test data several tests share (key material, a small CRS report). A test class that starts
 * the manager with {@code @ExtendWith(PresenterDriver.class)} has it stopped after each test.
 */
public final class PresenterDriver implements AfterEachCallback {

    /**
     * Password of both the .p12 store and the key entry inside it, as written by keyMaterial.
     */
    public static final String KEY_PASSWORD = "secret";

    @Override
    public void afterEach(ExtensionContext context) throws Exception {
        // Stopping after every test keeps the windows and injector state of one test from leaking
        // into the next.
        stop();
    }

    /** Starts the FX toolkit once for all tests of this JVM; closing the last window does not end it. */
    public static void startToolkit() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            // startup throws IllegalStateException when the toolkit is already running. The future
            // is completed on both paths, and the wait below returns only once the toolkit is
            // ready.
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            started.complete(null);
        }
        // This keeps the toolkit alive when stop closes every window, so the tests that follow can
        // still use it.
        Platform.setImplicitExit(false);
        started.get(30, TimeUnit.SECONDS);
    }

    /** {@link #start(Supplier)} with a manager that records its notifications and dialogs. */
    public static DialogRecordingManager start() throws Exception {
        return start(DialogRecordingManager::new);
    }

    /**
     * Starts the FX toolkit and, as TRSuite.start does, gives the new manager its stage and the stored
     * licence and shares it, the error bus and the host services with the views created next.
     */
    public static <M extends Manager> M start(Supplier<M> newManager) throws Exception {
        startToolkit();
        return fx(() -> {
            // The manager is built on the FX thread because new Stage() is only allowed there.
            M manager = newManager.get();
            manager.setStage(new Stage());
            manager.loadLicense();
            Map<Object, Object> shared = new HashMap<>();
            shared.put("manager", manager);
            shared.put("errorBus", ErrorBus.getErrorBus());
            // An anonymous Application that is never launched provides a HostServices object for
            // the views that inject one.
            shared.put("hostServices", new Application() {
                @Override
                public void start(Stage primaryStage) {
                }
            }.getHostServices());
            // Clearing the injector first drops the presenters and instances of an earlier test.
            // The configuration source then answers lookups by key from this map: manager,
            // errorBus and hostServices.
            Injector.forgetAll();
            Injector.setConfigurationSource(shared::get);
            return manager;
        });
    }

    /** Closes the windows and forgets what {@link #start(Supplier)} shared. */
    public static void stop() throws Exception {
        fx(() -> {
            // The loop runs over a copy, because closing a stage removes it from the live window
            // list.
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w instanceof Stage && w.isShowing()) {
                    ((Stage) w).close();
                }
            }
            Injector.forgetAll();
            // A source that returns null for every key replaces the map, so a later test cannot
            // reach this manager.
            Injector.setConfigurationSource(k -> null);
            return null;
        });
    }

    /** Creates the view, shows it in a window of its own and returns its presenter. */
    @SuppressWarnings("unchecked")
    public static <T> T show(Supplier<FXMLView> view) throws Exception {
        return fx(() -> {
            FXMLView v = view.get();
            Stage stage = new Stage();
            // A window of 1000 by 800 gives the view room to lay out. Because the stage is shown,
            // stop will close it later.
            stage.setScene(new Scene(v.getView(), 1000, 800));
            stage.show();
            return (T) v.getPresenter();
        });
    }

    /** Runs the action on the FX thread (at once when called there) and returns its result. */
    public static <T> T fx(Callable<T> action) throws Exception {
        // Calling straight through on the FX thread avoids a deadlock: waiting there for a
        // runLater would never end, because the queued action could not run.
        if (Platform.isFxApplicationThread()) {
            return action.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // After 120 seconds the wait fails with a TimeoutException. A failure is unwrapped, so
            // the caller sees the action's own Error or Exception.
            return result.get(120, TimeUnit.SECONDS);
        } catch (ExecutionException failed) {
            if (failed.getCause() instanceof Error) {
                throw (Error) failed.getCause();
            }
            throw (Exception) failed.getCause();
        }
    }

    /** Waits until the condition holds, checked on the FX thread after the pending events. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for at most 60 seconds, then returns without failing, so callers
        // check the condition again themselves. Each check goes through fx and so runs after the
        // events already queued.
        long end = System.currentTimeMillis() + 60_000;
        while (!fx(condition) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** Waits until a window with the title shows and returns it. */
    public static Stage waitForWindow(String title) throws Exception {
        Callable<Stage> shown = () -> Window.getWindows().stream()
                .filter(w -> w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle()))
                .map(w -> (Stage) w).findFirst().orElse(null);
        waitFor(() -> shown.call() != null);
        // The window is looked up once more because waitFor also returns when its time limit has
        // passed.
        Stage window = fx(shown);
        if (window == null) {
            throw new AssertionError(title + " not shown");
        }
        return window;
    }

    /** Runs a handler (or any method) of the presenter on the FX thread and returns its result. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        return fx(() -> invoke(target, name, args));
    }

    /** Runs a handler in an FX event of its own without waiting, for handlers that open a modal dialog. */
    public static void callLater(Object target, String name, Object... args) {
        // Not waiting matters because a modal dialog would block fx's result until the dialog
        // closes. An exception raised here is not passed back to the caller.
        Platform.runLater(() -> invoke(target, name, args));
    }

    /** Runs the method of the target that takes these arguments, in this thread. */
    public static Object invoke(Object target, String name, Object... args) {
        // Searches the runtime class, then each superclass, and takes the first method with this
        // name whose parameters accept the arguments, so an override in a subclass wins.
        // setAccessible also reaches private handlers.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && takes(m, args)) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        // Runtime exceptions and errors of the method are rethrown unchanged, so
                        // assertion failures keep their type. Checked exceptions are wrapped in
                        // IllegalStateException.
                        if (e.getCause() instanceof RuntimeException) {
                            throw (RuntimeException) e.getCause();
                        }
                        if (e.getCause() instanceof Error) {
                            throw (Error) e.getCause();
                        }
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " for these arguments");
    }

    private static boolean takes(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            // Primitive parameter types are wrapped first, for example int to Integer, because a
            // boxed argument is never an instance of int.class. A null argument matches any
            // parameter type.
            if (args[i] != null && !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** The value of the field, declared in the target's class or a superclass. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) {
        try {
            // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
            // caller uses the value.
            return (T) field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            // Uses the same superclass search as get. A value of the wrong type makes Field.set
            // throw IllegalArgumentException.
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) {
        // Walks up from the runtime class, so when a subclass hides a field of the same name, the
        // nearest declaration wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** The presenter of the view held in the owner's field. */
    @SuppressWarnings("unchecked")
    public static <T> T presenterOf(Object owner, String viewField) {
        // The named field is read reflectively and must hold an FXMLView.
        return (T) ((FXMLView) get(owner, viewField)).getPresenter();
    }

    /** Types the values into the text fields of the presenter: name, value, name, value, ... */
    public static void type(Object presenter, String... namesAndValues) throws Exception {
        fx(() -> {
            // The arguments alternate name and value, so an odd count makes the last value index
            // run past the array. The texts are set on the FX thread, as the controls require.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                ((TextInputControl) get(presenter, namesAndValues[i])).setText(namesAndValues[i + 1]);
            }
            return null;
        });
    }

    public static String text(Object presenter, String name) throws Exception {
        // Read on the FX thread, so the text includes what handlers already set.
        return fx(() -> ((TextInputControl) get(presenter, name)).getText());
    }

    /** A key pair with a self-signed certificate: the .p12 (password {@link #KEY_PASSWORD}) and the .crt. */
    public static File[] keyMaterial(File dir, String name) throws Exception {
        // Creates a 2048-bit RSA key and a self-signed certificate with issuer and subject both
        // CN=name and serial 1, signed with SHA256withRSA. Validity starts one day (86400000 ms)
        // in the past so the certificate is valid at once, and runs 365 days ahead.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        X500Name subject = new X500Name("CN=" + name);
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L),
                new Date(System.currentTimeMillis() + 365L * 86400000L), subject, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty key store that can then take the entry.
        ks.load(null, null);
        ks.setKeyEntry(name, pair.getPrivate(), KEY_PASSWORD.toCharArray(), new Certificate[] { cert });
        File p12 = new File(dir, name + ".p12");
        try (FileOutputStream out = new FileOutputStream(p12)) {
            ks.store(out, KEY_PASSWORD.toCharArray());
        }
        File crt = new File(dir, name + ".crt");
        // The .crt file holds the DER encoding of the certificate, not PEM text.
        Files.write(crt.toPath(), cert.getEncoded());
        return new File[] { p12, crt };
    }

    /** A small CRS XML 1.0 report: one reporting FI and one account of an individual. */
    public static String crs1(String transmitting, String receiving, String senderIn, String messageRefId, String fiIn,
            String fiAddress, String docRefPrefix, String holderCountry, String holderTin, String holderAddress) {
        // Values are inserted without escaping, so callers pass XML-safe text. The address
        // arguments are raw elements, for example from fixAddress or freeAddress. The transmitting
        // country also serves as the FI's residence, the issuer of its IN and its address country.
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
        // The 1.0 text is written next to the output as name.crs1.xml, loaded as version 1.0,
        // relabelled 3.0 and exported. A failed export throws with the collected errors.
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
