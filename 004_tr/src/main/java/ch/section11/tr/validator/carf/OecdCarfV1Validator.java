/*
 * Validates the message spec of a CARF root tree item. The spec becomes the context's current
 * item, errors the bus holds for that item are dropped, and then the required header fields are
 * checked one by one, each gap posting a warning through addWarning. The result is true when the
 * root has no spec or when every check passes.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.util.BaseUtils;

import java.util.function.BiPredicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OecdCarfV1Validator extends AbstractCarfValidator implements CarfValidator {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Hides the inherited errorBus, and addWarning still uses the inherited one; both come from
	 * ErrorBus.getErrorBus().
	 */
	private ErrorBus errorBus = ErrorBus.getErrorBus();

	@Override
	public boolean test(CarfRootTreeItem rootTreeItem, ValidationContext validationContext) {
		boolean isValid = true;

		if (rootTreeItem.getOptionalMessageSpec().isPresent()) {
			// Setting the current item first lets addWarning attach each warning to this spec. The
			// cast requires the spec to also be a ReportItem.
			validationContext.setCurrentItem((ReportItem) rootTreeItem.getOptionalMessageSpec().get());
			if(validationContext.getCurrentItem().isPresent()) {
				// Drops the bus's earlier errors for this item before the checks post new ones.
				errorBus.removeErrorsForItem(validationContext.getCurrentItem().get());
			}
			// Uses a newly built predicate. It behaves like the stored messageSpecValidator
			// because both come from createMessageSpecValidator.
			isValid &= createMessageSpecValidator().test(rootTreeItem.getOptionalMessageSpec().get(), validationContext);
		}

		return isValid;
	}

	@Override
	protected BiPredicate<MessageSpec, ValidationContext> createMessageSpecValidator() {

		return (msgSpec, context) -> {
			// Every check runs even after a failure, so all gaps get reported. Since addWarning
			// returns false, any failed check leaves isValid false.
			boolean isValid = true;
			
			if (msgSpec != null) {
				
				if (BaseUtils.isNullOrEmpty(msgSpec.getMessageRefId())) {
					isValid = addWarning(context, "Missing message reference ID");
				}
				
				if (msgSpec.getTransmittingCountry() == null) {
					isValid = addWarning(context, "Missing transmitting Country Code");
				}
				
				if (msgSpec.getReceivingCountry() == null) {
					isValid = addWarning(context, "Missing receiving Country Code");
				}

				if (BaseUtils.isNullOrEmpty(msgSpec.getReportingPeriod())) {
					isValid = addWarning(context, "Missing reporting period");
				} else if (!msgSpec.getReportingPeriod().matches("20[1-2][0-9]-12-31")) {
					isValid = addWarning(context, "No valid reporting period format: " + msgSpec.getReportingPeriod());
				}

				if (msgSpec.getMessageTypeIndic() == null) {
					isValid = addWarning(context, "Missing Message Type Indicator");
				}
				
				if (msgSpec.getDocType() == null) {
					isValid = addWarning(context, "Missing Document Type");
				}
				
				if (BaseUtils.isNullOrEmpty(msgSpec.getSendingCompanyIN())) {
					isValid = addWarning(context, "Missing sending company IN");
				}


				
			} else {
				// A null spec is itself a failure and posts a warning.
				isValid = addWarning(context, "Missing Message Specification");
			}
			
			return isValid;
		};
	}

	
	
}
