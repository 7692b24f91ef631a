package ch.section11.tr.presentation.seiinfopack;

import ch.section11.tr.sei.AddressType;
import ch.section11.tr.sei.ObjectFactory;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.CountryCodes;

import com.neovisionaries.i18n.CountryCode;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

/**
 * Parsing and synthesis of the SEI address lines: maps {@link AddressType}
 * lines into post code / city / country / street and assembles them again.
 */
final class SeiAddressLines {

	/**
	 * The first run of digits in a line is taken as the post code, e.g. "CH-8001 Zurich" gives
	 * "8001".
	 */
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	private SeiAddressLines() {
	}

	/**
	 * The four fragments of a parsed address.
	 */
	static final class Parsed {
		String street;
		String postCode;
		String city;
		String countryCode; // 2 letters
	}

	/**
	 * Splits an {@link AddressType} into its fragments. The layout depends on
	 * whether line 4 is filled: then lines 3/4/5 hold street / post code and city /
	 * country name, otherwise lines 2/3 hold the street / the one-line country
	 * code, post code and city.
	 */
	static Parsed parse(AddressType addr) {
		Parsed p = new Parsed();
		String line4 = addr.getAddressLine4();
		// A null or empty line 4 marks the three-line layout that address() writes for names of up
		// to 35 characters.
		if (Objects.isNull(line4) || line4.isEmpty()) {
			p.street = addr.getAddressLine2();
			// Line 3 has the form written by address(), e.g. "CH-8001 Zurich", which gives post
			// code "8001", city "Zurich" and country "CH".
			p.postCode = postCode(addr.getAddressLine3());
			p.city = city(addr.getAddressLine3());
			p.countryCode = countryCode(addr.getAddressLine3());
		} else {
			p.street = addr.getAddressLine3();
			try {
				// If the country name cannot be resolved, the error is logged and the country code
				// stays null, while post code and city are still filled from line 4.
				// Without line 5, line 4 has the form written by address(), e.g. "CH-8001 Zurich".
				p.countryCode = Objects.isNull(addr.getAddressLine5()) || addr.getAddressLine5().isEmpty()
						? countryCode(line4)
						: countryCodeByName(addr.getAddressLine5());
			} catch (Exception e) {
				LoggerFactory.getLogger(SeiAddressLines.class)
						.error("Cannot generate country code {}", addr.getAddressLine5());
			}
			p.postCode = postCode(line4);
			p.city = city(line4);
		}
		return p;
	}

	/**
	 * The first run of digits in an address line is considered as post code of
	 * that address.
	 * 
	 * @param l Address line from which the post code is desired.
	 * @return Found post code as string, empty if none.
	 */
	static String postCode(String l) {
		// l must not be null, since Pattern.matcher rejects null input.
		Matcher m = NUMBER.matcher(l);
		return m.find() ? m.group() : "";
	}

	/**
	 * Derives city out of an address line string by assuming that the position of
	 * the space character defines the begin of the city.
	 * 
	 * @param line String to derive the city out of.
	 * @return City as string.
	 */
	static String city(String line) {
		// Everything after the first space is the city. For "CH-8001 Zurich" the space is at index
		// 7, giving "Zurich". No space, or a space at index 0, yields "".
		int c = line.indexOf(' ');
		return c > 0 ? line.substring(c).trim() : "";
	}

	/**
	 * Derives country code out of an address line string by assuming that the
	 * country code would be the first two characters in the string.
	 * 
	 * @param l String to derive the country code out of.
	 * @return Derived country code as string.
	 */
	static String countryCode(String l) {
		// Lines of two characters or fewer yield "", even when they are a bare code.
		if (Objects.nonNull(l) && !l.isEmpty() && l.length() > 2) {
			// "CH" is returned without a lookup.
			if (l.startsWith("CH")) {
				return "CH";
			} else {
				String cc = l.substring(0, 2);
				// Other prefixes are kept only if CountryCodes knows them, ignoring case, and are
				// returned in their original case.
				if (CountryCodes.byCodeIgnoreCase(cc) != null) {
					return cc;
				}
			}
		}
		return "";
	}

	/** Two-letter ISO code for a country name. */
	static String countryCodeByName(String name) {
		// Only the first name match is used. parse catches the exception raised when no match is
		// found.
		return CountryCodes.findByName(name).get(0).getAlpha2();
	}

	/**
	 * Builds an {@link AddressType} from the given fields (three lines, or four if
	 * the name is too long for one line).
	 * 
	 * @param obj        XML object factory to generate {@link AddressType} object
	 *                   out of.
	 * @param name       Name for address.
	 * @param street     Street for address.
	 * @param cc         Country code for address.
	 * @param postalCode Post code for address.
	 * @param city       City for address.
	 * @return {@link AddressType} object generated out of given data.
	 */
	static AddressType address(ObjectFactory obj, String name, String street, String cc, String postalCode,
			String city) {
		AddressType a = obj.createAddressType();
		// For example "CH" + "-" + "8001" + " " + "Zurich" gives "CH-8001 Zurich", the form that
		// countryCode, postCode and city read back.
		String lastLine = cc + "-" + postalCode + " " + city;
		// A long name takes two lines, which moves the street to line 3 and the last line to line
		// 4. A filled line 4 is what makes parse pick its four-line layout.
		if (name.trim().length() > 35) {
			String n1 = BaseUtils.getWords(name, 35);
			a.setAddressLine1(n1.trim());
			// The untrimmed n1 length is used so the split offset matches name.
			a.setAddressLine2(name.substring(n1.length()).trim());
			a.setAddressLine3(street);
			a.setAddressLine4(lastLine);
		} else {
			a.setAddressLine1(name);
			a.setAddressLine2(street);
			a.setAddressLine3(lastLine);
		}
		return a;
	}

	/**
	 * Renders the preview block shown next to the generated address lines.
	 * 
	 * @param name         Name of address.
	 * @param street       Street for address.
	 * @param postalCode   Post code of address.
	 * @param city         City for address.
	 * @param countryName  Name of country of address.
	 * @return Generated SEI Address as string.
	 */
	static String preview(String name, String street, String postalCode, String city, String countryName) {
		StringBuilder l = new StringBuilder("Generated SEI Address:\n");
		int i = 1;
		if (name.length() > 35) {
			String line1 = BaseUtils.getWords(name, 35);
			l.append("Line " + (i++) + ": " + line1 + "\n");
			l.append("Line " + (i++) + ": " + name.substring(line1.length()) + "\n");

		} else {
			l.append("Line " + (i++) + ": " + name + "\n");
		}
		l.append("Line " + (i++) + ": " + street + "\n");
		// Post code and city share one line. With no post code, the trim drops the leading space,
		// so " Zurich" becomes "Zurich".
		StringBuilder line3 = new StringBuilder();
		if (Objects.nonNull(postalCode) && !postalCode.isEmpty())
			line3.append(postalCode);
		if (Objects.nonNull(city) && !city.isEmpty())
			line3.append(" " + city);
		l.append("Line " + (i++) + ": " + line3.toString().trim());
		// The country line is added whenever countryName is non-null, even if it is empty.
		if (Objects.nonNull(countryName)) {
			l.append("\n" + "Line " + (i++) + ": " + countryName);
		}
		return l.toString();
	}
}
