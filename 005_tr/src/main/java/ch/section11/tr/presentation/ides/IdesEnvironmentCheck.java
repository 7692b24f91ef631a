package ch.section11.tr.presentation.ides;

import ch.section11.tr.xml.SecureXml;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warns about sending test payloads to the production environment (and the other way round).
 *
 * <p>The check reads the {@code DocTypeIndic} elements of the payload XML and compares them
 * with the environment the configured SFTP server belongs to. The warnings are soft: they are
 * returned as messages and never block anything. Unknown servers are never warned about.
 */
public final class IdesEnvironmentCheck {

    private static final Logger logger = LoggerFactory.getLogger(IdesEnvironmentCheck.class);

    /** The environment the configured SFTP server points to. */
    public enum Environment { TEST, PRODUCTION, UNKNOWN }

    /** Test indicators — only for IDES Test. */
    public static final Set<String> TEST_CODES =
            Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
                    "FATCA11", "FATCA12", "FATCA13", "FATCA14")));

    /** Production indicators — only for IDES Production. */
    public static final Set<String> PRODUCTION_CODES =
            Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
                    "FATCA1", "FATCA2", "FATCA3", "FATCA4")));

    private IdesEnvironmentCheck() {}

    /**
     * Classifies the configured SFTP host against the given test/production gateways.
     * Ports, a leading {@code sftp://}, trailing slashes and case are tolerated; an empty
     * or foreign host yields {@link Environment#UNKNOWN}.
     */
    public static Environment environmentOf(String sftpServer, String productionGateway, String testGateway) {
        // An empty host returns early. host(null) and host("") are both "", so without this an
        // empty server would match an empty gateway argument.
        final String host = host(sftpServer);
        if (host.isEmpty()) {
            return Environment.UNKNOWN;
        }
        // Test is checked before production: if both gateways reduce to the same host, TEST wins.
        if (host.equals(host(testGateway))) {
            return Environment.TEST;
        }
        if (host.equals(host(productionGateway))) {
            return Environment.PRODUCTION;
        }
        return Environment.UNKNOWN;
    }

    private static String host(String server) {
        if (Objects.isNull(server)) {
            return "";
        }
        String h = server.trim().toLowerCase(Locale.ROOT);
        if (h.startsWith("sftp://")) {
            h = h.substring("sftp://".length());
        }
        while (h.endsWith("/")) {
            h = h.substring(0, h.length() - 1);
        }
        // Everything from the first colon on is dropped, so "host:4022" and "host" compare equal.
        final int port = h.indexOf(':');
        if (port >= 0) {
            h = h.substring(0, port);
        }
        return h;
    }

    /**
     * All {@code DocTypeIndic} values of the payload, matched by local name. An unreadable
     * or missing file yields an empty set, so the check never breaks the send path by itself.
     * The file is read through the hardened {@link SecureXml} factory.
     */
    public static Set<String> docTypeIndics(File payload) {
        final Set<String> codes = new LinkedHashSet<>();
        // A null, missing or non-regular file yields an empty set, and therefore no warning.
        if (Objects.isNull(payload) || !payload.isFile()) {
            return codes;
        }
        try (InputStream in = Files.newInputStream(payload.toPath())) {
            final XMLStreamReader reader = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
            try {
                while (reader.hasNext()) {
                    // Matching by local name ignores namespace prefixes. getElementText() throws
                    // on child elements; the catch below turns that into an empty set.
                    if (reader.next() == XMLStreamConstants.START_ELEMENT
                            && "DocTypeIndic".equals(reader.getLocalName())) {
                        codes.add(reader.getElementText().trim());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // logged without a stack trace: an unreadable payload is not a program error
            logger.warn("DocTypeIndic of " + payload.getName() + " not readable: "
                    + e.getClass().getSimpleName());
            // Codes found before the failure are discarded: a file is either read completely or
            // contributes nothing.
            codes.clear();
        }
        return codes;
    }

    /**
     * Warnings for a PRODUCTION send of a test payload. Only produced when
     * {@code environment} is exactly {@link Environment#PRODUCTION}.
     */
    public static List<String> testCodesInProduction(Environment environment, List<File> payloads) {
        // skip is true for TEST and UNKNOWN, so only an exact PRODUCTION classification can warn.
        return warnings(environment != Environment.PRODUCTION, payloads, TEST_CODES, "test",
                "but the SFTP server is the IDES production environment. FATCA11-FATCA14 may "
                + "only be sent to the IDES test environment; the IRS rejects the file with "
                + "a file-level error notification (IRS Publication 5124, section 4.2.1). "
                + "Use FATCA1-FATCA4 or change the SFTP server.");
    }

    /**
     * Warnings for a TEST send of a production payload. Only produced when
     * {@code environment} is exactly {@link Environment#TEST}.
     */
    public static List<String> productionCodesInTest(Environment environment, List<File> payloads) {
        return warnings(environment != Environment.TEST, payloads, PRODUCTION_CODES, "production",
                "but the SFTP server is the IDES test environment, which expects FATCA11-FATCA14"
                + " (IRS Publication 5124, section 4.2.1, Table 10).");
    }

    private static List<String> warnings(boolean skip, List<File> payloads,
                                         Set<String> forbidden, String kind, String rule) {
        final List<String> messages = new ArrayList<>();
        // A null list yields no messages. A null entry yields no codes, so payload.getName() is
        // never reached for it.
        if (skip || Objects.isNull(payloads)) {
            return messages;
        }
        for (File payload : payloads) {
            // Both sets are insertion-ordered, so the message lists codes in document order. A
            // repeated code appears once.
            final Set<String> found = matching(docTypeIndics(payload), forbidden);
            if (!found.isEmpty()) {
                messages.add("The payload " + payload.getName()
                        + " contains the " + kind + " document type " + String.join(", ", found)
                        + ", " + rule);
            }
        }
        return messages;
    }

    private static Set<String> matching(Set<String> codes, Set<String> wanted) {
        final Set<String> found = new LinkedHashSet<>();
        for (String code : codes) {
            if (wanted.contains(code)) {
                found.add(code);
            }
        }
        return found;
    }

}
