/*
 * Wraps three FinanzOnline SOAP endpoints (session, data box and bank data submission) behind
 * plain method calls, working from one server root and three timeout values fixed at construction.
 * Every port is built the same way: fetchWsdl downloads the service description into a temp file,
 * the generated service class is built from that file, applyTimeouts sets the connect and read
 * limits on the port, and the temp file is then removed. Login and logout build a new session port
 * on every call. Upload builds its own port with the longer read limit. The data box port is
 * returned to the caller, who passes it to getDatabox and getDataboxEntry.
 */
package ch.section11.tr.presentation.crs.at;

import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungPort;
import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungRequest;
import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungResponse;
import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungService;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxService;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxServicePort;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxEntryRequest;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxEntryResponse;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxRequest;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.LoginRequest;
import https.finanzonline_bmf_gv_at.fon.ws.session.LoginResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.LogoutRequest;
import https.finanzonline_bmf_gv_at.fon.ws.session.LogoutResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.SessionService;
import https.finanzonline_bmf_gv_at.fon.ws.session.SessionServicePort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Objects;

import javax.xml.ws.BindingProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin client over the FinanzOnline SOAP services (session: login/logout, data
 * box: retrieval, submission: upload).
 */
public class FinanzOnlineClient {

    static final Logger logger = LoggerFactory.getLogger(FinanzOnlineClient.class);

    /**
     * Timeouts in milliseconds: 15 s to connect, 120 s to read for WSDL downloads and session or
     * data box calls, and 300 s to read for the upload call itself.
     */
    public static final int CONNECT_TIMEOUT_MS = 15_000;
    public static final int RECEIVE_TIMEOUT_MS = 120_000;
    public static final int UPLOAD_RECEIVE_TIMEOUT_MS = 300_000;

    /*
     * Timeout keys of the standard JAX-WS API, the JDK internal implementation
     * and the Metro RI; all of them are set on every port.
     */
    public static final String JAXWS_CONNECT_TIMEOUT = "javax.xml.ws.client.connectionTimeout";
    public static final String JAXWS_RECEIVE_TIMEOUT = "javax.xml.ws.client.receiveTimeout";
    public static final String JDK_CONNECT_TIMEOUT = "com.sun.xml.internal.ws.connect.timeout";
    public static final String JDK_REQUEST_TIMEOUT = "com.sun.xml.internal.ws.request.timeout";
    public static final String RI_CONNECT_TIMEOUT = "com.sun.xml.ws.connect.timeout";
    public static final String RI_REQUEST_TIMEOUT = "com.sun.xml.ws.request.timeout";

    /** WSDLs are fetched from the server at call time. Paths under {@code baseUrl}. */
    static final String SESSION_WSDL = "/fonws/ws/sessionService.wsdl";
    static final String DATABOX_WSDL = "/fon/ws/databoxService.wsdl";
    static final String UPLOAD_WSDL = "/fonws/ws/bankdatenUebermittlungService.wsdl";

    /** Upper bound for the size of a fetched WSDL. */
    static final long MAX_WSDL_BYTES = 2 * 1024 * 1024;

    /** Server root without any trailing slash. */
    private final String baseUrl;
    /**
     * Fixed per instance, so every port this client builds gets the same limits.
     */
    private final int connectTimeoutMs;
    private final int receiveTimeoutMs;
    private final int uploadReceiveTimeoutMs;

    /**
     * Uses the class defaults of 15 s connect, 120 s read and 300 s upload read.
     */
    public FinanzOnlineClient(String baseUrl) {
        this(baseUrl, CONNECT_TIMEOUT_MS, RECEIVE_TIMEOUT_MS, UPLOAD_RECEIVE_TIMEOUT_MS);
    }

    public FinanzOnlineClient(String baseUrl, int connectTimeoutMs, int receiveTimeoutMs, int uploadReceiveTimeoutMs) {
        // A null root becomes an empty string, so the WSDL address is only the path. The URL
        // constructor then fails with MalformedURLException, an IOException, on the first call
        // rather than here.
        this.baseUrl = Objects.isNull(baseUrl) ? "" : baseUrl;
        this.connectTimeoutMs = connectTimeoutMs;
        this.receiveTimeoutMs = receiveTimeoutMs;
        this.uploadReceiveTimeoutMs = uploadReceiveTimeoutMs;
    }

    /**
     * Initiate session.
     */
    public LoginResponse login(String tid, String benid, String herstellerid, String pin) throws IOException {
        // A new WSDL download and port are made for each login, so no port state is shared between
        // calls.
        SessionServicePort port = sessionPort();
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setBenid(benid);
        loginRequest.setHerstellerid(herstellerid);
        loginRequest.setPin(pin);
        loginRequest.setTid(tid);
        // The id in the returned response is the session id that logout, upload and the data box
        // requests need.
        return port.login(loginRequest);
    }

    /**
     * Terminate session.
     */
    public LogoutResponse logout(String tid, String benid, String sessionId) throws IOException {
        SessionServicePort port = sessionPort();
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setBenid(benid);
        logoutRequest.setTid(tid);
        // The session id must be the one returned by login for the same tid and benid.
        logoutRequest.setId(sessionId);
        return port.logout(logoutRequest);
    }

    /**
     * Build the data-box port: fetch the WSDL into a temp file (deleted once the
     * port is built) and apply the timeouts.
     */
    public DataboxServicePort databoxPort() throws IOException {
        // The WSDL download uses the normal read limit even though the port itself may later be
        // used for long calls.
        File wsdl = fetchWsdl(baseUrl + DATABOX_WSDL, connectTimeoutMs, receiveTimeoutMs);
        try {
            DataboxServicePort port = new DataboxService(wsdl.toURI().toURL()).getDatabox();
            // The returned port keeps these limits, so a caller can reuse it for several data box
            // calls in one session.
            applyTimeouts(port, connectTimeoutMs, receiveTimeoutMs);
            return port;
        } finally {
            // The port is fully built before the temp file is removed, so the service reads the
            // description while the file still exists.
            deleteQuietly(wsdl);
        }
    }

    /**
     * A plain pass-through: the port must come from databoxPort, and any SOAP fault propagates to
     * the caller unchanged.
     */
    public GetDataboxResponse getDatabox(DataboxServicePort port, GetDataboxRequest request) {
        return port.getDatabox(request);
    }

    public GetDataboxEntryResponse getDataboxEntry(DataboxServicePort port, GetDataboxEntryRequest request) {
        return port.getDataboxEntry(request);
    }

    /**
     * Submit one XML payload. The XML is wrapped in CDATA by {@link #uploadData(String)}
     * and the port uses a {@link CDataHandler}.
     */
    public BankdatenUebermittlungResponse upload(String tid, String benid, String sessionId, boolean test, String xml)
            throws IOException {
        // The WSDL is fetched with the normal read limit. Only the port below gets the longer
        // upload limit.
        File wsdl = fetchWsdl(baseUrl + UPLOAD_WSDL, connectTimeoutMs, receiveTimeoutMs);
        BankdatenUebermittlungPort portBankDaten;
        try {
            BankdatenUebermittlungService bankdatenService = new BankdatenUebermittlungService(wsdl.toURI().toURL());
            // The handler resolver has to be installed before the port is obtained, because JAX-WS
            // attaches handlers to ports created after it is set.
            bankdatenService.setHandlerResolver(HandlerFactory.build(new CDataHandler()));
            portBankDaten = bankdatenService.getBankdatenUebermittlung();
            // The upload port uses uploadReceiveTimeoutMs (300 s by default) instead of the 120 s
            // read limit of the other ports.
            applyTimeouts(portBankDaten, connectTimeoutMs, uploadReceiveTimeoutMs);
        } finally {
            deleteQuietly(wsdl);
        }
        BankdatenUebermittlungRequest uploadRequest = new BankdatenUebermittlungRequest();
        uploadRequest.setArt("GMSG");
        uploadRequest.setBenid(benid);
        uploadRequest.setId(sessionId);
        uploadRequest.setTid(tid);
        // The flag selects "T" for a test submission and "P" otherwise.
        uploadRequest.setUebermittlung(test ? "T" : "P");
        uploadRequest.setData(uploadData(xml));
        return portBankDaten.upload(uploadRequest);
    }

    /**
     * Wrap the XML payload in a CDATA section.
     */
    static String uploadData(String xml) {
        // For example, "<a/>" becomes "<![CDATA[<a/>]]>". The input is not inspected or escaped.
        return "<![CDATA[" + xml + "]]>";
    }

    /** Fetch the session WSDL into a temp file (deleted once the port is built) and build the port. */
    private SessionServicePort sessionPort() throws IOException {
        File wsdl = fetchWsdl(baseUrl + SESSION_WSDL, connectTimeoutMs, receiveTimeoutMs);
        try {
            SessionServicePort port = new SessionService(wsdl.toURI().toURL()).getSession();
            applyTimeouts(port, connectTimeoutMs, receiveTimeoutMs);
            return port;
        } finally {
            deleteQuietly(wsdl);
        }
    }

    /**
     * The port must implement BindingProvider, or the cast throws ClassCastException. The same two
     * values are written under all six keys, as Integer objects, so whichever JAX-WS runtime is on
     * the classpath finds its own key.
     */
    public static void applyTimeouts(Object port, int connectMs, int receiveMs) {
        Map<String, Object> ctx = ((BindingProvider) port).getRequestContext();
        ctx.put(JAXWS_CONNECT_TIMEOUT, connectMs);
        ctx.put(JAXWS_RECEIVE_TIMEOUT, receiveMs);
        ctx.put(JDK_CONNECT_TIMEOUT, connectMs);
        ctx.put(JDK_REQUEST_TIMEOUT, receiveMs);
        ctx.put(RI_CONNECT_TIMEOUT, connectMs);
        ctx.put(RI_REQUEST_TIMEOUT, receiveMs);
    }

    /**
     * Download a WSDL to a temp file. On any failure the temp
     * file is removed before the exception escapes.
     */
    static File fetchWsdl(String spec, int connectMs, int readMs) throws IOException {
        // The connection is only configured here. The request is made when getInputStream is
        // called below.
        URLConnection c = new URL(spec).openConnection();
        c.setConnectTimeout(connectMs);
        c.setReadTimeout(readMs);
        // The temp file is created before the download starts, so a failed connection still leaves
        // a file that the finally block must remove.
        File tmp = File.createTempFile("trsuite-fon-", ".wsdl");
        boolean ok = false;
        try {
            try (InputStream in = c.getInputStream()) {
                // The size is known only after the whole body has been copied. A 3 MiB response is
                // written in full and then rejected, because it is larger than MAX_WSDL_BYTES (2
                // MiB).
                long n = Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (n > MAX_WSDL_BYTES) {
                    throw new IOException("WSDL too large (" + n + " bytes): " + spec);
                }
            }
            // The flag is set only after the stream has closed without error. Any exception,
            // including the size check, leaves it false, and the temp file is deleted.
            ok = true;
            return tmp;
        } finally {
            if (!ok) {
                deleteQuietly(tmp);
            }
        }
    }

    /**
     * A failed delete is only logged, so cleanup never hides the exception or the result of the
     * caller.
     */
    private static void deleteQuietly(File f) {
        try {
            Files.deleteIfExists(f.toPath());
        } catch (IOException e) {
            logger.warn("Cannot delete temporary WSDL file: " + f.getAbsolutePath());
        }
    }
}
