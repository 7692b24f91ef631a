package ch.section11.tr.crs.converter;

import ch.section11.tr.crs2.CrsPaymentTypeEnumType;

import javafx.util.StringConverter;

/**
 * This StringConverter converts the CrsPaymentTypeEnumType to a String and vice versa
 *
 */
public class PaymentTypeConverter extends StringConverter<CrsPaymentTypeEnumType> {


	/* (non-Javadoc)
	 * @see javafx.util.StringConverter#toString(java.lang.Object)
	 */
	@Override
	public String toString(CrsPaymentTypeEnumType countryCodeType) {
		if (countryCodeType != null) {
			return countryCodeType.value();
		} else {
			return "";
		}
	}

	/* (non-Javadoc)
	 * @see javafx.util.StringConverter#fromString(java.lang.String)
	 */
	@Override
	public CrsPaymentTypeEnumType fromString(String string) {
		return apply(string);
	}

	/** 
	 * Converts a String to a CrsPaymentTypeEnumType
	 * @param string to convert
	 * @return converted object
	 */
	public static CrsPaymentTypeEnumType apply(String string) {
		// The trimmed input must have at least six characters. Shorter text gives null.
		if ((string != null) && !string.isEmpty() && string.trim().length() >= 6) {
			String prepString = string.trim().toUpperCase();
			for (CrsPaymentTypeEnumType c : CrsPaymentTypeEnumType.values()) {
				// The match is by prefix against the upper-cased input, so trailing text after a
				// value is ignored. The first constant in declaration order wins, which matters if
				// one value starts with another.
				if (prepString.startsWith(c.value())) {
						return c;
				}						
			}
		}
		return null;
	}
	

}
