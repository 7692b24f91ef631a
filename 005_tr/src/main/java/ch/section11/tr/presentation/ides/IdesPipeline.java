package ch.section11.tr.presentation.ides;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for the background pipeline behind the IDES dialogs.
 *
 * <p>Dialogs run on the FX application thread and the pipeline gets their answer back.</p>
 */
public final class IdesPipeline {
    static final Logger logger = LoggerFactory.getLogger(IdesPipeline.class);

    private IdesPipeline() {
    }

    /** Receives the per-step outcome of the pipeline. */
    public interface StepListener {
        void stepDone(int stepNbr, boolean success);
    }

    /** Discards the per-step outcome. */
    public static final StepListener NO_STEP_LISTENER = (stepNbr, success) -> {
        // nothing to do
    };

    /**
     * Asks a yes/no question on the JavaFX application thread and waits for the answer.
     *
     * @return whether the question was answered with yes. A dialog that could not be shown counts as no.
     */
    public static boolean askOnFxThread(Callable<Boolean> question) {
        // On the FX thread the question runs directly. Waiting there on a runLater task would
        // block the very thread that must run it.
        if (Platform.isFxApplicationThread()) {
            try {
                // A null answer counts as no, like false.
                return Boolean.TRUE.equals(question.call());
            } catch (Exception e) {
                logger.error("Confirmation dialog failed", e);
                return false;
            }
        }
        FutureTask<Boolean> task = new FutureTask<>(question);
        Platform.runLater(task);
        try {
            return Boolean.TRUE.equals(task.get());
        } catch (InterruptedException e) {
            // cancel(false) drops the dialog only if it has not started yet; one already showing
            // stays open. The interrupt flag is restored for the caller.
            task.cancel(false);
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            // Logs the exception the dialog itself threw, not the wrapper.
            logger.error("Confirmation dialog failed", e.getCause());
            return false;
        }
    }

    /** Asks the user something and reports whether the answer was yes. */
    public interface Confirmer {
        boolean confirm(String dialogTitle, String headlineText, String contentText);
    }
}
