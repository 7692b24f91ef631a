/*
 * Converts between OECDDocTypeIndicEnumType and its code text for JavaFX controls. toString gives
 * the bare code, or an empty string for null; fromString delegates to apply, which reads the code
 * at the start of a longer entry.
 */
package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.OECDDocTypeIndicEnumType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the OECDDocTypeIndicEnumType to a String and vice versa
 *
 */
public class DocumentTypeConverter extends StringConverter<OECDDocTypeIndicEnumType> {

	@Override
	public String toString(OECDDocTypeIndicEnumType docTypeIndicEnumType) {
		if (docTypeIndicEnumType != null) {
			return docTypeIndicEnumType.value();
		} else {
			return "";
		}
	}

	@Override
	public OECDDocTypeIndicEnumType fromString(String string) {
		return apply(string);
	}

	/**
	 * Converts a String starting with the code (e.g. "OECD1 - new data") to an OECDDocTypeIndicEnumType;
	 * the two-digit codes are tested first, since "OECD1" is a prefix of "OECD10".
	 * @param string to convert
	 * @return converted object or null
	 */
	public static OECDDocTypeIndicEnumType apply(String string) {
		// Five characters is the length of a code such as OECD1; shorter trimmed text gives null
		// without a search.
		if ((string != null) && !string.isEmpty() && string.trim().length() >= 5) {
			String prepString = string.trim().toUpperCase();
			OECDDocTypeIndicEnumType retVal = null;
			for (OECDDocTypeIndicEnumType c : OECDDocTypeIndicEnumType.values()) {
				// Keeps the longest matching code, not the first: for "OECD10 - x" both OECD1 and
				// OECD10 are prefixes, and OECD10 wins with 6 characters against 5, whatever the
				// declaration order.
				if (prepString.startsWith(c.value()) && (retVal == null || c.value().length() > retVal.value().length())) {
					retVal = c;
				}
			}
			return retVal;
		}
		return null;
	}

}
