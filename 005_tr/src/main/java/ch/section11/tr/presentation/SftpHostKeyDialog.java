/*
 * Connects the trust-on-first-use host key verifier to JavaFX dialogs. install registers a prompt
 * whose two callbacks ask the user to accept the key of an unknown host or to replace a changed
 * stored key. Each callback routes its dialog through onFxThread, which runs it on the JavaFX
 * application thread and makes a background caller wait for the answer. Both dialogs make refusal
 * the default button, so only an explicit click on the accepting button yields true, and any
 * failure while asking also counts as refusal.
 */
package ch.section11.tr.presentation;

import ch.section11.tr.Manager;
import ch.section11.tr.sftp.TrustOnFirstUseVerifier;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wires {@link TrustOnFirstUseVerifier} into the JavaFX UI: it provides the verifier prompt
 * (modal dialogs for an unknown host and for a changed host key). The dialogs run on the
 * JavaFX application thread.
 */
public final class SftpHostKeyDialog {

    private static final Logger logger = LoggerFactory.getLogger(SftpHostKeyDialog.class);

    private SftpHostKeyDialog() {
    }

    /** Installs the SFTP host key prompt at the TOFU verifier. */
    public static void install(Manager manager) {
        TrustOnFirstUseVerifier.setPrompt(new TrustOnFirstUseVerifier.HostKeyPrompt() {
            @Override
            public boolean acceptNewHost(String host, String keyType, String fingerprint) {
                // Blocks the verifier's calling thread until the dialog closes; the result is true
                // only when the user chose to accept the key.
                return onFxThread(() -> showNewKeyConfirmation(host, keyType, fingerprint));
            }

            @Override
            public boolean replaceChangedKey(String host, String storedKeys, String keyType,
                    String fingerprint) {
                return onFxThread(() -> showChangedKeyWarning(host, storedKeys, keyType, fingerprint));
            }
        });
    }

    private static boolean showNewKeyConfirmation(String host, String keyType, String fingerprint) {
        // Only the accept button carries ButtonData OTHER, so the filter is empty, and the result
        // false, for Cancel, Enter, Esc or closing the window.
        return newKeyAlert(host, keyType, fingerprint).showAndWait()
                .filter(b -> b.getButtonData() == ButtonBar.ButtonData.OTHER)
                .isPresent();
    }

    // Only the explicit "Accept key" button accepts; closing the dialog, Enter and Esc
    // end up as "Cancel", which is the default button.
    static Alert newKeyAlert(String host, String keyType, String fingerprint) {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("SFTP host key");
        alert.setHeaderText("The server " + host + " is not known yet.");
        LongTextDialogs.setContent(alert,
                "Key type: " + keyType
                        + "\nFingerprint: " + fingerprint
                        + "\n\nIf the operator of the server publishes the fingerprint, compare it. "
                        + "The IRS does not publish one for the IDES gateway: accept only if you "
                        + "are connected through your trusted company network and the server name "
                        + "above is the one you intended to use. Note the fingerprint for your "
                        + "documentation.\n\nIf you accept, the key is stored in\n"
                        + TrustOnFirstUseVerifier.getKnownHostsFile().getAbsolutePath()
                        + "\nand a different key will be refused in future. \"Cancel\" (also Enter "
                        + "or Esc) stores nothing and does not connect.");

        ButtonType accept = new ButtonType("Accept key", ButtonBar.ButtonData.OTHER);
        // CANCEL_CLOSE lets the window's close control and Esc resolve to this button, so
        // dismissing the dialog never accepts.
        ButtonType cancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
        // setAll replaces the alert's standard buttons, and the new ones must be set before
        // lookupButton can find them below.
        alert.getButtonTypes().setAll(accept, cancel);
        ((Button) alert.getDialogPane().lookupButton(cancel)).setDefaultButton(true);
        ((Button) alert.getDialogPane().lookupButton(accept)).setDefaultButton(false);
        return alert;
    }

    private static boolean showChangedKeyWarning(String host, String storedKeys, String keyType,
            String fingerprint) {

        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle("SFTP host key");
        alert.setHeaderText("WARNING: the host key of " + host + " has CHANGED.");
        alert.setContentText("Stored key: " + storedKeys
                + "\nKey presented now: " + keyType + " " + fingerprint
                + "\n\nEither the server operator has replaced the key (for example after a server "
                + "migration), or the connection is being intercepted. Replace the stored key only "
                + "if the change is confirmed (announcement of the operator, for IDES the IDES "
                + "news or the IDES help desk). If in doubt, refuse.");

        // Refusing is the default; only the explicit "Replace stored key" button replaces.
        ButtonType refuse = new ButtonType("Refuse connection", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType replace = new ButtonType("Replace stored key", ButtonBar.ButtonData.OTHER);
        alert.getButtonTypes().setAll(replace, refuse);
        ((Button) alert.getDialogPane().lookupButton(refuse)).setDefaultButton(true);
        ((Button) alert.getDialogPane().lookupButton(replace)).setDefaultButton(false);

        Optional<ButtonType> result = alert.showAndWait();
        // Identity check against the replace button type: the refuse button and an empty result
        // both give false.
        return result.isPresent() && result.get() == replace;
    }

    /**
     * Runs a dialog on the JavaFX application thread. If called from a background thread,
     * it waits for the answer; any failure counts as refusal.
     */
    private static boolean onFxThread(Callable<Boolean> dialog) {
        FutureTask<Boolean> ask = new FutureTask<>(dialog);
        if (Platform.isFxApplicationThread()) {
            // On the FX thread the task runs inline, because queueing it with runLater and then
            // waiting would block the very thread that must show the dialog.
            ask.run();
        } else {
            // From a background thread the dialog is queued, and get below blocks until the user
            // answers.
            Platform.runLater(ask);
        }
        try {
            // Boolean.TRUE.equals also maps a null result to refusal.
            return Boolean.TRUE.equals(ask.get());
        } catch (Exception e) {
            // An exception from the dialog or an interrupted wait lands here and is answered with
            // false, so no key is trusted or replaced.
            logger.error("Host key confirmation failed", e);
            return false;
        }
    }
}
