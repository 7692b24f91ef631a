/*
 * Checks a Finnish CARF or FICARF XML file and collects its errors and notes in a Result. Size and
 * ISO 8859-1 characters are checked on the raw content. After a namespace-aware parse it checks
 * the first MessageRefId, the file name derived from it, and every DocRefId. A parse failure ends
 * the check with only the findings before it; every other finding is collected without stopping.
 * Limits and patterns come from FinlandCarf.
 */
package ch.section11.tr.carf.finland;

import ch.section11.tr.xml.SecureXml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * File check of a Finnish CARF / FICARF file before it is handed in: size, characters, the
 * MessageRefId (form, business ID, age of the reporting year), the file name (MessageRefId +
 * ".xml") and the DocRefIds (form, characters, uniqueness). Errors make the file invalid, notes
 * do not.
 */
public class FicarfFileChecker {

    /** Outcome of a check: the errors and notes in the order found. */
    public static class Result {

        /**
         * messages keeps errors and notes interleaved in the order found, while errors holds only
         * the errors, which is all isValid looks at.
         */
        private final List<String> messages = new ArrayList<>();
        private final List<String> errors = new ArrayList<>();

        public void error(String message) {
            errors.add(message);
            messages.add(message);
        }

        public void note(String message) {
            messages.add(message);
        }

        /** True when no error was found; notes do not count. */
        public boolean isValid() {
            return errors.isEmpty();
        }

        /** Errors and notes. */
        public List<String> getMessages() {
            // Returns the field itself, so changes to the list show up in this Result.
            return messages;
        }

        public List<String> getErrors() {
            return errors;
        }
    }

    /**
     * Reads the whole file into memory and checks the bare file name, without its directory.
     */
    public Result check(File file) throws IOException {
        return check(Files.readAllBytes(file.toPath()), file.getName());
    }

    public Result check(byte[] content, String fileName) {
        Result result = new Result();
        // The limit is computed in long arithmetic, so it cannot overflow int; a limit of 10 MB
        // would be 10485760 bytes.
        if (content.length > FinlandCarf.MAX_FILE_SIZE_MB * 1024L * 1024L) {
            result.error("File: larger than " + FinlandCarf.MAX_FILE_SIZE_MB + " MB");
        }
        // Decoded as UTF-8 for the character check, whatever encoding the XML declaration names.
        String text = new String(content, StandardCharsets.UTF_8);
        if (!FinlandCarf.isIso88591(text)) {
            result.error("File: contains characters outside ISO 8859-1");
        }

        Document document;
        try {
            DocumentBuilderFactory factory = SecureXml.newDocumentBuilderFactory();
            factory.setNamespaceAware(true);
            // Parsed from the bytes, not the decoded text, so the parser follows the file's own
            // encoding declaration.
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(content));
        } catch (Exception e) {
            result.error("File: not a well-formed XML file: " + e.getMessage());
            // Returning here skips every content check; the result already holds the parse error.
            return result;
        }

        Element root = document.getDocumentElement();
        // Any root local name other than FICARF is treated as CARF.
        String carfType = "FICARF".equals(root.getLocalName()) ? FinlandCarf.FICARF : FinlandCarf.CARF;
        // The first MessageRefId in any namespace; an empty element gives an empty string, which
        // goes through checkMessageRefId rather than the missing branch.
        String messageRefId = firstText(document, "MessageRefId");
        if (messageRefId == null) {
            result.error("MessageRefId: missing");
        } else {
            checkMessageRefId(messageRefId, carfType, result);
            String expectedName = FinlandCarf.fileName(messageRefId);
            // Compared exactly, case included.
            if (!expectedName.equals(fileName)) {
                result.error("File: the file name must be the MessageRefId with .xml (" + expectedName + "): " + fileName);
            }
        }
        // Runs even without a MessageRefId; then the prefix rule is skipped, but form, characters
        // and uniqueness still apply.
        checkDocRefIds(document, messageRefId, result);
        return result;
    }

    private static void checkMessageRefId(String messageRefId, String carfType, Result result) {
        if (messageRefId.length() > FinlandCarf.MESSAGE_REF_ID_MAX) {
            result.error("MessageRefId: longer than " + FinlandCarf.MESSAGE_REF_ID_MAX + " characters: " + messageRefId);
        }
        if (FinlandCarf.ID_FORBIDDEN.matcher(messageRefId).find()) {
            result.error("MessageRefId: contains a forbidden character: " + messageRefId);
        }
        // Groups used below: 1 the CARF type, 2 the business ID, 3 the year.
        Matcher m = FinlandCarf.MESSAGE_REF_ID.matcher(messageRefId);
        if (!m.matches()) {
            result.error("MessageRefId: must have the form " + carfType + "_<Y-tunnus>_<year>_<running number>: " + messageRefId);
            // Without a match the groups are not available, so the remaining checks are skipped.
            return;
        }
        if (!carfType.equals(m.group(1))) {
            result.error("MessageRefId: must start with " + carfType + " for this file: " + messageRefId);
        }
        if (!FinlandCarf.isYTunnus(m.group(2))) {
            result.error("MessageRefId: " + m.group(2) + " is no valid business ID (Y-tunnus)");
        }
        int year = Integer.parseInt(m.group(3));
        // The age is the current calendar year minus the reporting year; if the current year is N
        // and the MessageRefId names N-3, the age is 3.
        int age = Year.now().getValue() - year;
        int maxAge = FinlandCarf.FICARF.equals(carfType) ? FinlandCarf.FICARF_MAX_AGE_YEARS : FinlandCarf.CARF_MAX_AGE_YEARS;
        // Checked in order: a year too early is an error, one older than the type's maximum is an
        // error, and one older than NOTE_AGE_YEARS only a note, so a year yields at most one
        // message. A future year gives a negative age and passes.
        if (year < FinlandCarf.FIRST_REPORTING_YEAR) {
            result.error("MessageRefId: reporting year " + year + " is before " + FinlandCarf.FIRST_REPORTING_YEAR);
        } else if (age > maxAge) {
            result.error("MessageRefId: reporting year " + year + " is more than " + maxAge + " years back");
        } else if (age > FinlandCarf.NOTE_AGE_YEARS) {
            result.note("MessageRefId: reporting year " + year + " is more than " + FinlandCarf.NOTE_AGE_YEARS + " years back");
        }
    }

    private static void checkDocRefIds(Document document, String messageRefId, Result result) {
        Set<String> seen = new HashSet<>();
        // Every DocRefId in any namespace, in document order.
        NodeList nodes = document.getElementsByTagNameNS("*", "DocRefId");
        for (int i = 0; i < nodes.getLength(); i++) {
            String docRefId = nodes.item(i).getTextContent().trim();
            if (docRefId.length() > FinlandCarf.DOC_REF_ID_MAX) {
                result.error("DocRefId: longer than " + FinlandCarf.DOC_REF_ID_MAX + " characters: " + docRefId);
            }
            if (FinlandCarf.ID_FORBIDDEN.matcher(docRefId).find()) {
                result.error("DocRefId: contains a forbidden character: " + docRefId);
            }
            // The prefix rule needs the underscore: MessageRefId X accepts X_… but not X1_….
            if (!FinlandCarf.DOC_REF_ID.matcher(docRefId).matches()
                    || (Objects.nonNull(messageRefId) && !docRefId.startsWith(messageRefId + "_"))) {
                result.error("DocRefId: must have the form <MessageRefId>_<structure>_<running number>: " + docRefId);
            }
            // add returns false on the second and every later use, so a DocRefId used three times
            // yields two errors.
            if (!seen.add(docRefId)) {
                result.error("DocRefId: used more than once: " + docRefId);
            }
        }
    }

    private static String firstText(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        // null only when no such element exists.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
