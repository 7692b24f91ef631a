/*
 * Test managers that replace the program's notifications and dialogs with appends to public lists,
 * so a test can run jobs without any user interaction and then assert on what would have been
 * shown. The inner class also answers the export question from a field that a test can set before
 * the job runs.
 */
package ch.section11.tr;

import ch.section11.tr.presentation.ExportPrecheck;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A Manager for tests that records the notifications instead of showing them. It lives in the
 * package of Manager because Manager loads its icons relative to getClass().
 */
public class RecordingManager extends Manager {

    /**
     * Entries have the form "title: message". DialogRecordingManager adds its AL notifications
     * here as well, so this one list holds both kinds.
     */
    public final List<String> notifications = new ArrayList<>();

    @Override
    public void showNotification(String title, String errorMessage, boolean isInfo) {
        notifications.add(title + ": " + errorMessage);
    }

    /**
     * A Manager for tests that also records the messages of the dialogs the jobs open (errors,
     * warnings, validation lists, link notifications, the export question) instead of showing them,
     * so no dialog waits for a click.
     */
    public static class DialogRecordingManager extends RecordingManager {

        public final List<String> dialogs = new ArrayList<>();

        /** The answer given to the "export anyway" question. */
        public ExportPrecheck.Decision exportAnswer = ExportPrecheck.Decision.CANCEL;

        @Override
        public boolean showError(String title, String contentText, String headerText, String buttonText) {
            // Each entry starts with a kind prefix (error, warning, validation, link, ask or
            // findings), so tests can tell the dialogs apart. Every boolean method returns true at
            // once, without waiting.
            dialogs.add("error: " + title + ": " + contentText);
            return true;
        }

        @Override
        public boolean showWarning(String title, String contentText, String headerText, String buttonText) {
            dialogs.add("warning: " + title + ": " + contentText);
            return true;
        }

        @Override
        public boolean showValidationError(String title, List<String> content) {
            dialogs.add("validation: " + title + ": " + content);
            return true;
        }

        @Override
        public boolean showValidationError2(String title, List<String> content) {
            // Both validation variants use the same prefix, so a test cannot tell which of them
            // was called.
            dialogs.add("validation: " + title + ": " + content);
            return true;
        }

        @Override
        public void showLinkNotification(String title, String link, int imageType) {
            dialogs.add("link: " + title + ": " + link);
        }

        @Override
        public void showLinkNotificationForAL(String title, String link, int imageType) {
            dialogs.add("link: " + title + ": " + link);
        }

        @Override
        public void showALNotification(String title, String errorMessage, boolean isInfo) {
            // AL notifications go to notifications, not to dialogs, in the same form as
            // showNotification.
            notifications.add(title + ": " + errorMessage);
        }

        @Override
        public ExportPrecheck.Decision askExportAnyway(String title, String header, String content) {
            // Only the title and header are recorded; the content is dropped.
            dialogs.add("ask: " + title + ": " + header);
            return exportAnswer;
        }

        @Override
        public <T> boolean showFindings(String title, List<String> messages, Function<String, T> locate,
                Function<T, String> describer, Consumer<T> navigator, Predicate<? super T> jumpable) {
            // The locate, describer, navigator and jumpable functions are never called. Only the
            // message list is recorded.
            dialogs.add("findings: " + title + ": " + messages);
            return true;
        }
    }
}
