/*
 * Contract for CARF validators: a predicate over the root tree item and a context, plus a separate
 * predicate for the message spec.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;

import java.util.function.BiPredicate;

public interface CarfValidator extends BiPredicate<CarfRootTreeItem, ValidationContext>  {

	/**
	 * By default no character is forbidden.
	 */
	public default char[] getForbiddenCharacters() {
		return new char[0];
	}
	
	public BiPredicate<MessageSpec, ValidationContext> getMessageSpecValidator();

	
}
