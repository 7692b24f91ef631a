/*
 * Base for CARF validators: it shares one error bus, turns warnings into error entries tied to the
 * context's current item, and builds the message-spec predicate once per instance.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;

import java.util.function.BiPredicate;

public abstract class AbstractCarfValidator implements CarfValidator {

	protected final ErrorBus errorBus = ErrorBus.getErrorBus();
	
	/**
	 * Always returns false, so a check can write isValid = addWarning(...). Without a context, the
	 * message is posted with an invalid-context prefix and no item.
	 */
	protected boolean addWarning(ValidationContext context, String desc) {
		if (context != null) {
			errorBus.adError(new ch.section11.tr.error.Error(ErrorLevel.WARNING, context.getCurrentItem().orElse(null), desc));
		} else {
			errorBus.adError(new ch.section11.tr.error.Error("Invalid Validation Context: " + desc));
		}

		return false;
	}
	
	/**
	 * This is built during superclass construction, before subclass fields are set, so a
	 * subclass's createMessageSpecValidator must not depend on its own fields.
	 */
	protected BiPredicate<MessageSpec, ValidationContext> messageSpecValidator = createMessageSpecValidator();

	
	@Override
	public BiPredicate<MessageSpec, ValidationContext> getMessageSpecValidator() {
		return messageSpecValidator;
	}
	

	protected abstract BiPredicate<MessageSpec, ValidationContext> createMessageSpecValidator();
	
}
