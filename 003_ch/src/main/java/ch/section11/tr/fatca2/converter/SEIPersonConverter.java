/*
 * Turns an SEI person into display text that starts with its FI-specific person ID: "ID: Last,
 * First" for individuals and "ID: OrganisationName" for organisations. A null person, or any other
 * person type, gives "N/A".
 */
package ch.section11.tr.fatca2.converter;

import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.PersonTypeType;

import javafx.util.StringConverter;

public class SEIPersonConverter extends StringConverter<PersonType> {

	public SEIPersonConverter() {}
	
	@Override
	public String toString(PersonType object) {
		if (object != null) {
			// getPersonType() must not be null here, or the equals call throws a
			// NullPointerException.
			if (object.getPersonType().equals(PersonTypeType.INDIVIDUAL))
				return object.getFISpecificPersonID() + ": " + object.getLastName() + ", " + object.getFirstName();
			if (object.getPersonType().equals(PersonTypeType.ORGANISATION))
				return object.getFISpecificPersonID() + ": " + object.getOrganisationName();
		}
		return "N/A";
	}

	@Override
	public PersonType fromString(String string) {
		return apply(string);
	}

	public static PersonType apply(String string) {
		if (string == null || string.isEmpty()) return null;
		return null;
	}

}
