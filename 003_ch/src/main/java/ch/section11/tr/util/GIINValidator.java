package ch.section11.tr.util;

import ch.section11.tr.fatcaxml2.CountryCodeType;

import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to validate GIINs and other TINs
 */
public class GIINValidator {

	private static final ConcurrentHashMap<String, Pattern> PATTERNS = new ConcurrentHashMap<>();
	/**
	 * Concurrent callers may both compile one regex; the later put only replaces an equal Pattern.
	 * Every distinct regex stays cached.
	 */
	private static boolean matches(final String input, final String regex) {
		Pattern pattern = PATTERNS.get(regex);
		if (pattern == null) {
			pattern = Pattern.compile(regex);
			PATTERNS.put(regex, pattern);
		}

		// matches() needs the whole input to match, not a substring.
		return pattern.matcher(input).matches();
	}


	private static final Logger logger = LoggerFactory.getLogger(GIINValidator.class);

	/**
	 * regular expression of a GIIN
	 */
	public static final String REG_EX_PATTERN = "[A-Z0-9]{6}\\.[A-Z0-9]{5}\\.[A-Z]{2}\\.[0-9]{3}";
	
	/**
	 * Regular expression of the US TIN
	 */
	public static final String US_TIN_REG_EX_PATTERN = "[0-9]{9}";
	
	/**
	 * Other regex for US TIN.
	 */
	public static final String US_TIN_REG_EX_PATTERN_2 = "[0-9]{2}-[0-9]{7}";
	public static final String US_TIN_REG_EX_PATTERN_3 = "[0-9]{3}-[0-9]{2}-[0-9]{4}";
	
	public static final String US_TIN_REG_EX_PATTERN_4 = "[A]{9}";
	/**
	 * Accepts 1 to 200 whitespace characters as a US TIN.
	 */
	public static final String US_TIN_REG_EX_PATTERN_5 = "\\s{1,200}";
	public static final String US_TIN_NOT_AVAILABLE ="NA";
	
	// Pattern for FI business id
	public static final String FI_BUID_PATTERN = "[0-9]{7}-[0-9]{1}";
	/**
	 * Check TIN.
	 *
	 * @param tin the tin
	 * @param regex the regex
	 * @return : boolean
	 */
	public static boolean checkTIN(final String tin, final String regex)   {

		boolean retVal = false;
		if (tin != null) {
			if (matches(tin, regex)) {
				retVal=true;;
			}
		}
		return retVal;
	}
	/**
	 * Checks the format of a Finnish business id.
	 * @param id  a string formatted as 7digits-<checkdigit>
	 * @return true if the id matches the pattern
	 */
	public static boolean checkFIBusinessID(String id) {
		boolean retVal= false;

		if (id != null) {
			if (matches(id, FI_BUID_PATTERN)) {
				retVal=true;
			}
		}
		return retVal;
	}
	
	
	
	/**
	 * Checks if a GIIN is formatted according to the GIIN regular expression and has a known category code. WARNING: this does not do a complete check!
	 * @param giin
	 * @return true if the format and the category code are valid
	 */
	public static boolean checkGIIN(final String giin)  {

		boolean retVal= false;

		if (giin != null) {
			// The regex already ensures four dot-separated parts with an upper-case category, e.g.
			// "A1B2C3.00001.LE.123" has category "LE".
			if (matches(giin, REG_EX_PATTERN)) {
				StringTokenizer toki= new StringTokenizer(giin,".");
				if (toki.countTokens() == 4) {
					retVal=true;
					toki.nextToken(); // throw away
					toki.nextToken(); // throw away
					String catCode = toki.nextToken(); 

					if (catCode.equalsIgnoreCase("LE") || catCode.equalsIgnoreCase("SL") || catCode.equalsIgnoreCase("ME")|| catCode.equalsIgnoreCase("BR")
					|| catCode.equalsIgnoreCase("SF")  || catCode.equalsIgnoreCase("SD")|| catCode.equalsIgnoreCase("SB")|| catCode.equalsIgnoreCase("SS")
					|| catCode.equalsIgnoreCase("SP")  || catCode.equalsIgnoreCase("TA")){
						retVal &= true;
					}  else {
						retVal &=false;
					}
						
					toki.nextToken(); // throw away
				}
			}
		}
		return retVal;
	}

	/**
	 * Checks if TIN is formatted according to one of the regular expressions. WARNING: this does not do a complete check!
	 * 
	 * @param tin
	 * @return true if one of the US TIN patterns matches
	 */
	public static final boolean check_US_TIN(final String tin)   {
		return tin != null &&
				(matches(tin,US_TIN_REG_EX_PATTERN) || matches(tin,US_TIN_REG_EX_PATTERN_2) ||
						matches(tin,US_TIN_REG_EX_PATTERN_3) ||
						matches(tin,US_TIN_REG_EX_PATTERN_4) ||  matches(tin,US_TIN_REG_EX_PATTERN_5));
	}

	/**
	 * Checks if value is allowed in TIN or GIIN CRS elements. (GIIN versions, US TIN versions.)
	 * 
	 * @param value the TIN or GIIN candidate
	 * @return boolean value true|false
	 */
	public static final boolean isUsTinOrGiin(String value) {
		return isUsTinOrGiin(value, null);
	}
	
	/**
	 * Like {@link #isUsTinOrGiin(String)}, but also accepts "NA" when an issuing country is given.
	 */
	public static final boolean isUsTinOrGiin(String value, CountryCodeType issuedBy) {
		// "NA", after trimming, is accepted only when an issuing country is given.
		if (issuedBy != null && value != null && US_TIN_NOT_AVAILABLE.equals(value.trim())) {
			return true;
		}
		// A null value matches neither check and gives false.
		return(check_US_TIN(value) || checkGIIN(value));
	}
}
