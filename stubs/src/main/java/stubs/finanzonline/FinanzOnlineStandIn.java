package stubs.finanzonline;

import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungPort;
import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungRequest;
import https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungResponse;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxListEntry;
import https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxServicePort;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxEntryRequest;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxEntryResponse;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxRequest;
import https.finanzonline_bmf_gv_at.fon.ws.databox.GetDataboxResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.LoginRequest;
import https.finanzonline_bmf_gv_at.fon.ws.session.LoginResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.LogoutRequest;
import https.finanzonline_bmf_gv_at.fon.ws.session.LogoutResponse;
import https.finanzonline_bmf_gv_at.fon.ws.session.SessionServicePort;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jws.WebService;
import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Endpoint;

import org.w3c.dom.Document;

/**
 * Stand-in (not part of the program) for the FinanzOnline web services of the Austrian tax office:
 * session (login, logout), data box (list, fetch entry) and bank data upload, as SOAP services on
 * this machine. It implements the program's own port interfaces with JAX-WS on the JDK HTTP server
 * and publishes each WSDL under the path the client fetches it from (e.g.
 * /fonws/ws/sessionService.wsdl).
 * <p>
 * Participants are registered with {@link #addUser}; a login with another PIN gets return code -4.
 * Every accepted upload leaves a transfer protocol in the participant's data box, which lists and
 * returns it like any other entry.
 * <p>
 * Start: {@code java stubs.finanzonline.FinanzOnlineStandIn PORT TID:BENID:PIN ...}; the program's
 * FinanzOnline URL setting (wsurl) is then {@code http://localhost:PORT}.
 */
public final class FinanzOnlineStandIn implements AutoCloseable {

    static final String SESSION_PATH = "/fonws/ws/sessionService";
    static final String DATABOX_PATH = "/fon/ws/databoxService";
    static final String UPLOAD_PATH = "/fonws/ws/bankdatenUebermittlungService";

    /** Return codes as the service gives them. */
    static final int RC_OK = 0;
    static final int RC_SESSION = -1;
    static final int RC_TECHNICAL = -3;
    static final int RC_CREDENTIALS = -4;

    /** One data box entry: listing data plus content. */
    static final class Entry {
        String applkey;
        String erltyp;
        String filebez;
        String fileart;
        XMLGregorianCalendar tsZust;
        byte[] content;
    }

    /** One received upload. */
    public static final class Upload {
        public final String tid;
        public final String art;
        public final String uebermittlung;
        public final String xml;

        Upload(String tid, String art, String uebermittlung, String xml) {
            this.tid = tid;
            this.art = art;
            this.uebermittlung = uebermittlung;
            this.xml = xml;
        }
    }

    /** tid + "/" + benid -> pin */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** session id -> tid + "/" + benid */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** tid -> data box */
    private final Map<String, List<Entry>> databoxes = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Endpoint> endpoints = new ArrayList<>();

    private FinanzOnlineStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        publish(SESSION_PATH, new Session(this));
        publish(DATABOX_PATH, new Databox(this));
        publish(UPLOAD_PATH, new BankUpload(this));
        server.start();
    }

    /** Starts the services on the loopback address; port 0 picks a free port. */
    public static FinanzOnlineStandIn start(int port) throws IOException {
        return new FinanzOnlineStandIn(port);
    }

    private void publish(String path, Object implementation) {
        Endpoint endpoint = Endpoint.create(implementation);
        endpoint.publish(server.createContext(path));
        endpoints.add(endpoint);
        // The client loads the WSDL from PATH.wsdl; it is the one the endpoint generates at PATH?wsdl.
        server.createContext(path + ".wsdl", exchange -> serveWsdl(exchange, path));
    }

    private void serveWsdl(HttpExchange exchange, String path) throws IOException {
        byte[] wsdl;
        try (InputStream in = new URL(baseUrl() + path + "?wsdl").openStream()) {
            wsdl = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, wsdl.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wsdl);
        }
    }

    /** The URL to enter as the FinanzOnline server, e.g. http://localhost:8085 */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Registers a web service user of a participant. */
    public void addUser(String tid, String benid, String pin) {
        users.put(tid + "/" + benid, pin);
    }

    public List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    @Override
    public void close() {
        for (Endpoint endpoint : endpoints) {
            endpoint.stop();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** The user key of a valid session of this tid/benid, or null. */
    String sessionUser(String tid, String benid, String id) {
        // A session here stays valid until logout removes it, however old it is; the real
        // FinanzOnline session service also lets a session expire after a time, but nothing in
        // this stub ever times one out.
        String user = id == null ? null : sessions.get(id);
        return user != null && user.equals(tid + "/" + benid) ? user : null;
    }

    static XMLGregorianCalendar now() {
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @WebService(endpointInterface = "https.finanzonline_bmf_gv_at.fon.ws.session.SessionServicePort",
            serviceName = "sessionService", portName = "sessionServicePort",
            targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/session")
    public static class Session implements SessionServicePort {
        private final FinanzOnlineStandIn fon;

        Session(FinanzOnlineStandIn fon) {
            this.fon = fon;
        }

        @Override
        public LoginResponse login(LoginRequest request) {
            LoginResponse response = new LoginResponse();
            String user = request.getTid() + "/" + request.getBenid();
            String pin = fon.users.get(user);
            if (pin == null || !pin.equals(request.getPin())) {
                response.setRc(RC_CREDENTIALS);
                response.setMsg("Die übermittelten Zugangsdaten sind ungültig.");
                return response;
            }
            if (request.getHerstellerid() == null || request.getHerstellerid().trim().isEmpty()) {
                response.setRc(RC_TECHNICAL);
                response.setMsg("Die Hersteller-ID fehlt.");
                return response;
            }
            String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            fon.sessions.put(id, user);
            response.setId(id);
            response.setRc(RC_OK);
            response.setMsg("Anmeldung erfolgreich.");
            return response;
        }

        @Override
        public LogoutResponse logout(LogoutRequest request) {
            LogoutResponse response = new LogoutResponse();
            if (fon.sessionUser(request.getTid(), request.getBenid(), request.getId()) == null) {
                response.setRc(RC_SESSION);
                response.setMsg("Die Session ID ist ungültig oder abgelaufen.");
                return response;
            }
            fon.sessions.remove(request.getId());
            response.setRc(RC_OK);
            response.setMsg("Abmeldung erfolgreich.");
            return response;
        }
    }

    @WebService(endpointInterface = "https.finanzonline_bmf_gv_at.fon.ws.databox.DataboxServicePort",
            serviceName = "databoxService", portName = "databoxServicePort",
            targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/databox")
    public static class Databox implements DataboxServicePort {
        private final FinanzOnlineStandIn fon;

        Databox(FinanzOnlineStandIn fon) {
            this.fon = fon;
        }

        @Override
        public GetDataboxResponse getDatabox(GetDataboxRequest request) {
            GetDataboxResponse response = new GetDataboxResponse();
            if (fon.sessionUser(request.getTid(), request.getBenid(), request.getId()) == null) {
                response.setRc(RC_SESSION);
                response.setMsg("Die Session ID ist ungültig oder abgelaufen.");
                return response;
            }
            String type = request.getErltyp() == null ? "" : request.getErltyp().trim();
            for (Entry entry : fon.databoxes.getOrDefault(request.getTid(), List.of())) {
                if (!type.isEmpty() && !type.equals(entry.erltyp)) {
                    continue;
                }
                // The range compares calendar days, so an entry of the last day is included.
                if (request.getTsZustVon() != null && day(entry.tsZust) < day(request.getTsZustVon())) {
                    continue;
                }
                if (request.getTsZustBis() != null && day(entry.tsZust) > day(request.getTsZustBis())) {
                    continue;
                }
                DataboxListEntry listEntry = new DataboxListEntry();
                listEntry.setApplkey(entry.applkey);
                listEntry.setErltyp(entry.erltyp);
                listEntry.setFilebez(entry.filebez);
                listEntry.setFileart(entry.fileart);
                listEntry.setTsZust(entry.tsZust);
                response.getResult().add(listEntry);
            }
            response.setRc(RC_OK);
            response.setMsg(response.getResult().size() + " Einträge.");
            return response;
        }

        private static int day(XMLGregorianCalendar c) {
            return c.getYear() * 10000 + c.getMonth() * 100 + c.getDay();
        }

        @Override
        public GetDataboxEntryResponse getDataboxEntry(GetDataboxEntryRequest request) {
            GetDataboxEntryResponse response = new GetDataboxEntryResponse();
            if (fon.sessionUser(request.getTid(), request.getBenid(), request.getId()) == null) {
                response.setRc(RC_SESSION);
                response.setMsg("Die Session ID ist ungültig oder abgelaufen.");
                return response;
            }
            for (Entry entry : fon.databoxes.getOrDefault(request.getTid(), List.of())) {
                if (entry.applkey.equals(request.getApplkey())) {
                    response.setRc(RC_OK);
                    response.setMsg("Eintrag " + entry.filebez + ".");
                    response.setResult(Base64.getEncoder().encodeToString(entry.content));
                    return response;
                }
            }
            response.setRc(RC_TECHNICAL);
            response.setMsg("Kein Eintrag mit dem Schlüssel " + request.getApplkey() + ".");
            return response;
        }
    }

    @WebService(endpointInterface = "https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung.BankdatenUebermittlungPort",
            serviceName = "bankdatenUebermittlungService", portName = "bankdatenUebermittlungPort",
            targetNamespace = "https://finanzonline.bmf.gv.at/fon/ws/bankdatenuebermittlung")
    public static class BankUpload implements BankdatenUebermittlungPort {
        private final FinanzOnlineStandIn fon;

        BankUpload(FinanzOnlineStandIn fon) {
            this.fon = fon;
        }

        @Override
        public BankdatenUebermittlungResponse upload(BankdatenUebermittlungRequest request) {
            BankdatenUebermittlungResponse response = new BankdatenUebermittlungResponse();
            if (fon.sessionUser(request.getTid(), request.getBenid(), request.getId()) == null) {
                response.setRc(RC_SESSION);
                response.setMsg("Die Session ID ist ungültig oder abgelaufen.");
                return response;
            }
            String xml = request.getData() == null ? "" : request.getData().trim();
            String root;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
                root = doc.getDocumentElement().getLocalName();
            } catch (Exception e) {
                response.setRc(RC_TECHNICAL);
                response.setMsg("Die Daten sind kein gültiges XML: " + e.getMessage());
                return response;
            }
            fon.uploads.add(new Upload(request.getTid(), request.getArt(), request.getUebermittlung(), xml));

            Entry entry = new Entry();
            entry.applkey = UUID.randomUUID().toString();
            entry.erltyp = "P";
            entry.fileart = "TXT";
            entry.tsZust = now();
            List<Entry> box = fon.databoxes.computeIfAbsent(request.getTid(), k -> new CopyOnWriteArrayList<>());
            entry.filebez = "Uebermittlungsprotokoll_" + (box.size() + 1) + ".txt";
            entry.content = ("Übermittlung " + ("T".equals(request.getUebermittlung()) ? "Test" : "Echt")
                    + ", Art " + request.getArt() + ", Teilnehmer " + request.getTid()
                    + ", Element " + root + ", " + xml.length() + " Zeichen, übernommen am " + entry.tsZust.toXMLFormat() + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            box.add(entry);

            response.setRc(RC_OK);
            response.setMsg("Die Daten wurden übernommen (" + entry.filebez + ").");
            return response;
        }
    }

    public static void main(String[] args) throws Exception {
        FinanzOnlineStandIn fon = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":", 3);
            fon.addUser(user[0], user[1], user[2]);
        }
        System.out.println("FinanzOnline stand-in at " + fon.baseUrl());
    }
}
