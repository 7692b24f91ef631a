package stubs.albania;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in (not part of the program) for the GovTalk submission service of the Albanian tax
 * authority on this machine. It takes a posted GovTalk envelope (namespace
 * http://www.govtalk.gov.uk/CM/envelope) and checks what the gateway checks: a request with a
 * Class, the sender's ID and password (senders registered with {@link #addSender}) and a Body with
 * a MessageRequest holding the OECD message. It answers with a GovTalk envelope of its own: an
 * "acknowledgement" with a new CorrelationID when the submission is taken, or an "error" whose
 * GovTalkDetails/GovTalkErrors/Error elements say why not.
 * <p>
 * Start: {@code java stubs.albania.GovTalkStandIn PORT SENDERID:PASSWORD ...}; the program's GovTalk
 * upload URL setting (Albania configuration) is then {@code http://localhost:PORT/submission}.
 */
public final class GovTalkStandIn implements AutoCloseable {

    static final String NS = "http://www.govtalk.gov.uk/CM/envelope";
    static final String PATH = "/submission";

    /** A submission that was taken. */
    public static final class Submission {
        public final String correlationId;
        public final String senderId;
        public final String messageClass;
        public final String oecdMessageRefId;

        Submission(String correlationId, String senderId, String messageClass, String oecdMessageRefId) {
            this.correlationId = correlationId;
            this.senderId = senderId;
            this.messageClass = messageClass;
            this.oecdMessageRefId = oecdMessageRefId;
        }
    }

    private final Map<String, String> senders = new ConcurrentHashMap<>();
    private final List<Submission> submissions = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private GovTalkStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static GovTalkStandIn start(int port) throws IOException {
        return new GovTalkStandIn(port);
    }

    /** The URL to enter as the GovTalk upload URL. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void addSender(String senderId, String password) {
        senders.put(senderId, password);
    }

    public List<Submission> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String messageClass = "";
        String function = "";
        List<String> errors = new ArrayList<>();
        Submission taken = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
            Element root = doc.getDocumentElement();
            if (!NS.equals(root.getNamespaceURI()) || !"GovTalkMessage".equals(root.getLocalName())) {
                errors.add("1001|The root element must be GovTalkMessage in namespace " + NS + ".");
            } else {
                Element details = child(child(root, "Header"), "MessageDetails");
                messageClass = text(child(details, "Class"));
                function = text(child(details, "Function"));
                if (messageClass.isEmpty()) {
                    errors.add("1002|The message Class is missing.");
                }
                if (!"request".equals(text(child(details, "Qualifier")))) {
                    errors.add("1003|The Qualifier must be 'request'.");
                }
                Element id = child(child(child(root, "Header"), "SenderDetails"), "IDAuthentication");
                String senderId = text(child(id, "SenderID"));
                String password = text(child(child(id, "Authentication"), "Value"));
                if (senderId.isEmpty() || !password.equals(senders.get(senderId))) {
                    errors.add("1046|Authentication failure: unknown sender or wrong password.");
                }
                Element request = child(child(root, "Body"), "MessageRequest");
                Element oecd = child(request, "OecdMessage");
                if (oecd == null) {
                    errors.add("3001|The Body holds no MessageRequest with an OecdMessage.");
                }
                if (errors.isEmpty()) {
                    taken = new Submission(UUID.randomUUID().toString().replace("-", "").toUpperCase(), senderId,
                            messageClass, text(descendant(oecd, "MessageRefId")));
                    submissions.add(taken);
                }
            }
        } catch (Exception e) {
            errors.add("1000|The submission is not well-formed XML: " + e.getMessage());
        }

        byte[] body;
        try {
            body = answer(messageClass, function, taken, errors).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The GovTalk answer: an acknowledgement for a taken submission, else the errors. */
    private static String answer(String messageClass, String function, Submission taken, List<String> errors) throws Exception {
        StringWriter out = new StringWriter();
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        w.writeStartDocument("UTF-8", "1.0");
        w.setDefaultNamespace(NS);
        w.writeStartElement(NS, "GovTalkMessage");
        w.writeDefaultNamespace(NS);
        element(w, "EnvelopeVersion", "2.0");
        w.writeStartElement(NS, "Header");
        w.writeStartElement(NS, "MessageDetails");
        element(w, "Class", messageClass);
        element(w, "Qualifier", taken != null ? "acknowledgement" : "error");
        element(w, "Function", function);
        if (taken != null) {
            element(w, "CorrelationID", taken.correlationId);
        }
        w.writeEndElement();
        w.writeEndElement();
        w.writeStartElement(NS, "GovTalkDetails");
        w.writeEmptyElement(NS, "Keys");
        if (taken == null) {
            w.writeStartElement(NS, "GovTalkErrors");
            for (String error : errors) {
                String[] numberText = error.split("\\|", 2);
                w.writeStartElement(NS, "Error");
                element(w, "RaisedBy", "Gateway");
                element(w, "Number", numberText[0]);
                element(w, "Type", "fatal");
                element(w, "Text", numberText[1]);
                w.writeEndElement();
            }
            w.writeEndElement();
        }
        w.writeEndElement();
        w.writeEmptyElement(NS, "Body");
        w.writeEndElement();
        w.writeEndDocument();
        w.close();
        return out.toString();
    }

    private static void element(XMLStreamWriter w, String name, String text) throws Exception {
        w.writeStartElement(NS, name);
        w.writeCharacters(text == null ? "" : text);
        w.writeEndElement();
    }

    private static Element child(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element descendant(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        org.w3c.dom.NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    public static void main(String[] args) throws Exception {
        GovTalkStandIn govTalk = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        for (int i = 1; i < args.length; i++) {
            String[] sender = args[i].split(":", 2);
            govTalk.addSender(sender[0], sender[1]);
        }
        System.out.println("GovTalk stand-in at " + govTalk.url());
    }
}
