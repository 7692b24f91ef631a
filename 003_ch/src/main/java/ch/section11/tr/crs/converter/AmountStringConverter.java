package ch.section11.tr.crs.converter;

import ch.section11.tr.util.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This StringConverter rounds a BigDecimal to two digits and converts it to a String and vice versa
 *
 */
public class AmountStringConverter extends StringConverter<BigDecimal> {
	private static final Logger logger = LoggerFactory.getLogger(AmountStringConverter.class.getName());
	
	/* (non-Javadoc)
	 * @see javafx.util.StringConverter#fromString(java.lang.String)
	 */
	@Override
	public BigDecimal fromString(String value) {
		// Delegates to apply, so a blank or unparsable entry becomes null rather than raising an
		// error.
		return apply(value);
	}

	/* (non-Javadoc)
	 * @see javafx.util.StringConverter#toString(java.lang.Object)
	 */
	@Override
	public String toString(BigDecimal value) {
		if (null == value) {
			return "";
		}

		return Utils.decimalFormat(value);
	}

	/**
	 * Converts a String to an BigDecimal scaled with 2 and the RoundingMode HALF_EVEN 
	 * @param value String to convert
	 * @return converted value
	 */
	public static BigDecimal apply(String value) {

		if (null == value) {
			return null;
		}

		// Whitespace-only input is treated like empty input and yields null, not zero.
		value = value.trim();

		if (value.length() < 1) {
			return null;
		}

		try {
			// Scale 2 with HALF_EVEN rounds ties to the even digit: "1.005" becomes 1.00, "1.015"
			// becomes 1.02.
			return new BigDecimal(value).setScale(2, RoundingMode.HALF_EVEN);
		} catch (Exception ex) {
			// Any parse failure, such as "abc", is logged and returned as null, so callers never
			// see an exception.
			logger.error("converting error", ex);
			return null;
		}

	}
	
	

}
