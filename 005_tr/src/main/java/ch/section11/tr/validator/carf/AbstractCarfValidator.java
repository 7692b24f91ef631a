/*
 * Gives CARF validators a shared way to record findings on the error bus and to build their
 * message-spec check. Warnings and notes are tagged with VALIDATION_ORIGIN and the context's
 * current item. clearPreviousValidation removes only entries with that origin, so calling it
 * before a new run drops earlier results while entries from other origins stay.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.error.Error;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;

import java.util.function.BiPredicate;

public abstract class AbstractCarfValidator implements CarfValidator {


    protected final ErrorBus errorBus = ErrorBus.getErrorBus();

    public static final String VALIDATION_ORIGIN = "CarfValidator";

    /**
     * Returns false so a predicate can record a warning and fail in one expression; a null context
     * still records the text, prefixed, but with no level and no item.
     */
    protected boolean addWarning(ValidationContext context, String desc){
        if (context != null) {
            errorBus.adError(new Error(
                    ErrorLevel.WARNING,
                    context.getCurrentItem().orElse(null),
                    null,
                    desc,
                    VALIDATION_ORIGIN));
        } else {
            errorBus.adError(new Error(
                    null,
                    null,
                    null,
                    "Invalid Validation Context: " + desc,
                    VALIDATION_ORIGIN));
        }
            return false;
    }

    protected void clearPreviousValidation(){
        errorBus.getErrorsList().removeIf(e -> VALIDATION_ORIGIN.equals(e.getOriginClazz()));
    }

    /**
     * Returns true, so a note never fails the check that records it.
     */
    protected boolean addNote(ValidationContext context, String desc){
        errorBus.adError(new Error(
                ErrorLevel.INFO,
                context != null ? context.getCurrentItem().orElse(null) : null,
                null,
                desc,
                VALIDATION_ORIGIN));
        return true;
    }


    /**
     * Runs during this class's construction, before a subclass's own field initializers, so
     * createMessageSpecValidator must not read subclass instance fields.
     */
    protected BiPredicate<MessageSpec, ValidationContext> messageSpecValidator = createMessageSpecValidator();

    @Override
    public BiPredicate<MessageSpec, ValidationContext> getMessageSpecValidator() { return messageSpecValidator; }

    protected abstract BiPredicate<MessageSpec, ValidationContext> createMessageSpecValidator();

}
