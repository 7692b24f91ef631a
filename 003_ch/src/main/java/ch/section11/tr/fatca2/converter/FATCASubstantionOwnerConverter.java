/*
 * Turns a substantial owner into display text for a JavaFX control. It shows the individual's
 * combo name if one is set, otherwise the organisation's name at index 0, and "N/A" when the owner
 * is null or has neither.
 */
package ch.section11.tr.fatca2.converter;

import ch.section11.tr.fatcaxml2.SubstantialOwnerType;

import javafx.util.StringConverter;

public class FATCASubstantionOwnerConverter extends StringConverter<SubstantialOwnerType> {

	public FATCASubstantionOwnerConverter() {
	}

	@Override
	public String toString(SubstantialOwnerType controllingPersonType) {
		if (controllingPersonType != null) {
			// The individual is checked before the organisation, which is the reverse of the order
			// the account holder converter uses.
			if (controllingPersonType.getIndividual() != null) {
				return controllingPersonType.getIndividual().getNameForCombo();
			}
			if (controllingPersonType.getOrganisation() != null) {
				return controllingPersonType.getOrganisation().getName(0);
			}
		}
		return "N/A";
	}

	@Override
	public SubstantialOwnerType fromString(String string) {
		return apply(string);
	}
	
	public static SubstantialOwnerType apply(String string) {
		if (string == null || string.isEmpty() || "N/A".equals(string)) return null;
		return null;
	}


}
