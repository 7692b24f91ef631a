/*
 * String helpers for cleaning tax identifiers and checking their shape. The normalizers turn null
 * into an empty string and uppercase the result; the matchers test the whole string, not a part of
 * it.
 */
package eu.europa.ec.taxud.tin.utils;

import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * Keeps only ASCII letters and digits, e.g. "CHE-123.456" becomes "CHE123456".
     */
    public static String clearString(String str) {
        return str.replaceAll("[^a-zA-Z0-9]", "");
    }

    public static String normalizeTin(String str) {
        if (str == null) {
            return "";
        }
        // Strips whitespace, no-break spaces, dots, hyphens, slashes and plus signs; Locale.ROOT
        // keeps uppercasing the same under any default locale.
        return str.replaceAll("[\\s\\u00A0.\\-/+]", "").toUpperCase(Locale.ROOT);
    }

    public static String normalizeTinKeepSign(String str) {
        if (str == null) {
            return "";
        }
        // Unlike normalizeTin, hyphens and plus signs are kept.
        return str.replaceAll("[\\s\\u00A0./]", "").toUpperCase(Locale.ROOT);
    }

    public static boolean isFollowLength(String str, int length) {
        // Pattern.matches requires the whole string to fit, so this is true only for exactly
        // length characters, none of them line terminators.
        String strPattern = ".{" + length + "}";
        return Pattern.matches(strPattern, str);
    }

    public static boolean isFollowPattern(String str, String pattern) {
        return Pattern.matches(pattern, str);
    }

    public static int digitAt(String str, int index) {
        // Gives -1 when the character is not a decimal digit.
        return Character.digit(str.charAt(index), 10);
    }

    /**
     * Removes the character only when the one at pos equals c, e.g. ("12-34", '-', 2) gives
     * "1234"; a pos past the end returns s unchanged.
     */
    public static String removesCharacterAtPos(String s, char c, int pos) {
        if (pos <= s.length() - 1) {
            char tmp = s.charAt(pos);
            if (tmp == c) {
                String prefix = "";
                if (pos <= s.length()) {
                    prefix = s.substring(0, pos);
                }
                String suffix = "";
                // When pos is the last index there is nothing after it, so the suffix stays empty.
                if (pos + 1 <= s.length() - 1) {
                    suffix = s.substring(pos + 1);
                }
                return prefix + suffix;
            }
            return s;
        }
        return s;
    }

    /**
     * Left-pads with zeros, e.g. ("123", 5) gives "00123"; a longer string is returned as is.
     */
    public static String fillWith0UntilLength(String tin, int length) {
        String normalizedTIN = tin;
        while (normalizedTIN.length() < length) {
            normalizedTIN = "0" + normalizedTIN;
        }
        return normalizedTIN;
    }

}
