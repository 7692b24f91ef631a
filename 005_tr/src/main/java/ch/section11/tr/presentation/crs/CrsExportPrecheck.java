package ch.section11.tr.presentation.crs;

import ch.section11.tr.Manager;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.validators.CRSValidator;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.presentation.AbstractFindingNavigator;
import ch.section11.tr.presentation.ExportPrecheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the payloads about to be exported and, if any issue is found, lists it under the
 * "CRS Export Check" title and asks whether to export anyway (see {@link ExportPrecheck}).
 */
public final class CrsExportPrecheck {

    private static final Logger logger = LoggerFactory.getLogger(CrsExportPrecheck.class);

    public static final String TITLE = "CRS Export Check";
    public static final String SHOW_NOTES = "Show notes";
    public static final String MISSING_SENDER_IN = "Missing or invalid sender IN";

    private CrsExportPrecheck() { }

    /**
     * Validates the export payloads and returns whether the export may proceed. A missing or malformed
     * sender IN is reported as well. Each payload is validated independently.
     *
     * @param findings      the finding navigator listing the findings, or {@code null} to skip listing them
     * @param senderInValid whether the sender IN is present and well formed
     * @param question      the question asked before a failed check may be exported
     * @return {@code true} if the export may proceed
     */
    public static boolean approve(List<CRSOECD> payloads, CRSValidator validator,
                                  boolean checkTIN, boolean checkDocRefIDs,
                                  boolean senderInValid, AbstractFindingNavigator findings,
                                  ExportPrecheck.Question question) {
        final List<String> messages = new ArrayList<>();

        // The sender IN is not part of any payload, so it is checked here.
        if (!senderInValid) {
            messages.add(MISSING_SENDER_IN);
        }

        // Number of leading messages produced here rather than by the validator, either 0 or 1. It
        // is passed on to the navigator.
        final int own = messages.size();
        // Without a validator or payload list, only the sender IN check applies. Null payloads in
        // the list are skipped.
        if (Objects.nonNull(validator) && Objects.nonNull(payloads)) {
            for (CRSOECD payload : payloads) {
                if (Objects.isNull(payload)) {
                    continue;
                }
                try {
                    validator.isValid(payload, checkTIN, checkDocRefIDs, messages);
                } catch (RuntimeException e) {
                    // A payload too broken to validate is reported as a finding instead of failing the export.
                    logger.error("Validation before the CRS export failed", e);
                    messages.add(ExportPrecheck.validationFailed(e));
                }
                if (Objects.nonNull(findings)) {
                    // Locations are taken right after each payload is validated, once per payload.
                    findings.withLocations(FindingLocations.of(validator));
                }
            }
        }

        final int errors = ExportPrecheck.countErrors(messages);
        // Every message not counted as an error is passed as the second count.
        final ExportPrecheck.Decision decision = ExportPrecheck.decide(TITLE, errors, messages.size() - errors,
                messages, question);
        // Findings are listed only when the user cancels.
        if (decision == ExportPrecheck.Decision.CANCEL && Objects.nonNull(findings)) {
            findings.show(messages, own, null);
        }
        // Keep the messages as notes only for an export without errors.
        if (Objects.nonNull(findings)) {
            // Notes are kept only for an export with no errors. In every other case null is
            // passed.
            findings.keep(decision == ExportPrecheck.Decision.EXPORT && errors == 0 ? messages : null, own);
        }
        return decision == ExportPrecheck.Decision.EXPORT;
    }

    /**
     * Suffix noting the number of notes kept by the last check, with the place to find them, to be appended
     * to an export success text. Empty when there are no notes, so a clean export stays unchanged.
     */
    public static String notesSuffix(AbstractFindingNavigator notes) {
        // A null navigator counts as zero notes.
        final int count = Objects.isNull(notes) ? 0 : notes.keptCount();
        if (count == 0) {
            return "";
        }
        // With two notes the result is " 2 notes, see Error Viewer \"CRS Export Check\"." The
        // leading space is needed by withNotes.
        return " " + count + (count == 1 ? " note" : " notes") + ", see Error Viewer \""
                + TITLE + "\".";
    }

    /**
     * Shows an export success notification, extended by {@link #notesSuffix} and a "Show notes" hyperlink
     * to the notes when the last check kept notes. Otherwise an ordinary notification — a clean
     * export stays unchanged.
     */
    public static void showSaved(Manager manager, String title, String text, AbstractFindingNavigator notes) {
        final String suffix = notesSuffix(notes);
        if (suffix.isEmpty()) {
            manager.showNotification(title, text, true);
        } else {
            manager.showNotification(title, withNotes(text, suffix), true, SHOW_NOTES, notes::showKept);
        }
    }

    /** Link-notification counterpart of {@link #showSaved}. */
    public static void showSavedLink(Manager manager, String title, String link, int imageType,
                                     AbstractFindingNavigator notes) {
        final String suffix = notesSuffix(notes);
        if (suffix.isEmpty()) {
            manager.showLinkNotification(title, link, imageType);
        } else {
            manager.showLinkNotification(withNotes(title, suffix), link, imageType, SHOW_NOTES, notes::showKept);
        }
    }

    /** Appends the kept-notes note to an export success text without doubling the sentence punctuation. */
    static String withNotes(String text, String suffix) {
        final String t = Objects.isNull(text) ? "" : text;
        // "Saved" becomes "Saved." plus the suffix. Text already ending in "." or "," and empty
        // text get the suffix as they are.
        return (t.isEmpty() || t.endsWith(".") || t.endsWith(",") ? t : t + ".") + suffix;
    }
}
