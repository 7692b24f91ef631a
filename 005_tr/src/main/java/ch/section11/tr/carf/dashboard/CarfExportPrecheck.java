package ch.section11.tr.carf.dashboard;

import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;
import ch.section11.tr.presentation.ExportPrecheck;
import ch.section11.tr.presentation.FindingSeverity;
import ch.section11.tr.validator.carf.CarfValidator;
import ch.section11.tr.validator.carf.ValidationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the CARF validation immediately before a CARF export. Errors and
 * warnings are collected and handed to the question callback, which decides
 * whether to export anyway.
 */
public final class CarfExportPrecheck {

    private static final Logger logger = LogManager.getLogger();

    /** Dialog title of an export precheck. */
    public static final String TITLE = "CARF Export Check";

    private CarfExportPrecheck() {
    }

    /**
     * @return true to export, false to cancel; also true if validator, root
     * or errorBus is null
     */
    public static boolean approve(CarfValidator validator, CarfRootTreeItem root,
                                  ValidationContext validationContext, ErrorBus errorBus,
                                  ExportPrecheck.Question question) {
        // Without validator, root or error bus the check is skipped and export is allowed.
        if (Objects.isNull(validator) || Objects.isNull(root) || Objects.isNull(errorBus)) {
            return true;
        }
        try {
            // findings are read back from the error bus by the origin class "CarfValidator"
            validator.test(root, validationContext);
        } catch (RuntimeException e) {
            logger.error("Validation before the CARF export failed", e);
            // The crash is recorded under the same origin, so it appears in the list below and the
            // user still decides.
            errorBus.adError(new ch.section11.tr.error.Error(ErrorLevel.WARNING,
                    null, null, ExportPrecheck.validationFailed(e), "CarfValidator"));
        }
        List<String> messages = new ArrayList<>();
        int notes = 0;
        for (ch.section11.tr.error.Error e : errorBus.getErrorsList()) {
            // Only entries from this validator count; other errors on the bus are ignored.
            if ("CarfValidator".equals(e.getOriginClazz())) {
                messages.add(e.toDisplayString());
                if (!FindingSeverity.of(e).isError()) {
                    notes++;
                }
            }
        }
        // Errors are the findings that are not notes, e.g. 5 messages with 2 notes gives 3 errors
        // and 2 notes.
        return ExportPrecheck.decide(TITLE, messages.size() - notes, notes, messages, question)
                == ExportPrecheck.Decision.EXPORT;
    }
}
