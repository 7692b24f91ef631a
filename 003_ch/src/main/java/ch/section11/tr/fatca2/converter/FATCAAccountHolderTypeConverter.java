/*
 * Turns an account holder into display text for a JavaFX control. It shows the organisation's name
 * at index 0 if an organisation is set, otherwise the individual's combo name, and "NA" when the
 * holder is null or has neither.
 */
package ch.section11.tr.fatca2.converter;

import ch.section11.tr.fatcaxml2.AccountHolderType;

import javafx.util.StringConverter;

public class FATCAAccountHolderTypeConverter extends StringConverter<AccountHolderType> {

	public FATCAAccountHolderTypeConverter() {}
	
	@Override
	public String toString(AccountHolderType object) {
		if (object != null) {
			// The organisation is checked first, so a holder with both an organisation and an
			// individual shows the organisation's name.
			if (object.getOrganisation() != null)
				return object.getOrganisation().getName(0); 
			if (object.getIndividual() != null)
				return object.getIndividual().getNameForCombo();
		}
		return "NA";
	}

	@Override
	public AccountHolderType fromString(String string) {
		return apply(string);
	}
	
	public static AccountHolderType apply(String string) {
		if (string == null || string.isEmpty()) return null;
		return null;
	}

}
