package eu.europa.ec.taxud.tin.algorithm;

import eu.europa.ec.taxud.tin.exception.NegativeNumberException;
import eu.europa.ec.taxud.tin.number.Number;
import eu.europa.ec.taxud.tin.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the entry point of the EU TIN check library (not served by Maven Central). Checks
 * a TIN of an EU member state against the length, structure and, where the national rule has
 * one, the check digit of the TINs of natural persons (and of the further TIN forms some states
 * issue), written from the published national rules.
 *
 * Result of {@link #checkTIN(String, String)}: 0 valid, 1 check digit (syntax) wrong, 2 no checker
 * for the country, 3 pattern wrong, 4 length wrong, -1 no country or TIN given.
 */
public final class TINValid {

    public static final int VALID = 0;
    public static final int INVALID_SYNTAX = 1;
    public static final int NO_SYNTAX_CHECKER = 2;
    public static final int INVALID_PATTERN = 3;
    public static final int INVALID_LENGTH = 4;
    public static final int ERROR = -1;

    private interface CheckDigit {
        boolean test(String tin) throws NegativeNumberException;
    }

    private static final class Rule {
        final int[] lengths;
        final String pattern;
        final CheckDigit check;

        Rule(String pattern, CheckDigit check, int... lengths) {
            this.lengths = lengths;
            this.pattern = pattern;
            this.check = check;
        }
    }

    private static final Map<String, Rule> RULES = new HashMap<>();

    static {
        RULES.put("AT", new Rule("\\d{9}", TINValid::checkAT, 9));
        RULES.put("BE", new Rule("\\d{11}", TINValid::checkBE, 11));
        RULES.put("BG", new Rule("\\d{10}", t -> weighted(t, new int[] { 2, 4, 8, 5, 10, 9, 7, 3, 6 }) % 11 % 10 == digit(t, 9), 10));
        RULES.put("CY", new Rule("\\d{8}[A-Z]", null, 9));
        RULES.put("CZ", new Rule("\\d{9,10}", TINValid::checkBirthNumber, 9, 10));
        RULES.put("DE", new Rule("[1-9]\\d{10}", TINValid::checkDE, 11));
        RULES.put("DK", new Rule("\\d{10}", t -> DKAlgorithm.isFollowStructure(t) && DKAlgorithm.isFollowCheckDigit(t), 10));
        RULES.put("EE", new Rule("[1-6]\\d{10}", TINValid::checkEstonian, 11));
        RULES.put("ES", new Rule("\\d{8}[A-Z]|[XYZKLM]\\d{7}[A-Z]", TINValid::checkES, 9));
        RULES.put("FI", new Rule("\\d{6}[-+A-FU-Y]\\d{3}[0-9A-Y]", TINValid::checkFI, 11));
        RULES.put("FR", new Rule("[0-3]\\d{12}", t -> Long.parseLong(t.substring(0, 10)) % 511 == Long.parseLong(t.substring(10)), 13));
        RULES.put("GR", new Rule("\\d{9}", t -> weighted(t, new int[] { 256, 128, 64, 32, 16, 8, 4, 2 }) % 11 % 10 == digit(t, 8), 9));
        RULES.put("HR", new Rule("\\d{11}", TINValid::checkMod1110, 11));
        RULES.put("HU", new Rule("8\\d{9}", t -> weighted(t, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }) % 11 == digit(t, 9), 10));
        RULES.put("IE", new Rule("\\d{7}[A-W][A-IW]?", TINValid::checkIE, 8, 9));
        RULES.put("IT", new Rule("[A-Z]{6}[0-9LMNP-V]{2}[A-Z][0-9LMNP-V]{2}[A-Z][0-9LMNP-V]{3}[A-Z]|\\d{11}", TINValid::checkIT, 11, 16));
        RULES.put("LT", new Rule("[1-6]\\d{10}", TINValid::checkEstonian, 11));
        RULES.put("LU", new Rule("\\d{13}", null, 13));
        RULES.put("LV", new Rule("\\d{11}", null, 11));
        RULES.put("MT", new Rule("\\d{7}[MGAPLHBZ]|\\d{9}", null, 8, 9));
        RULES.put("NL", new Rule("\\d{9}", t -> (weighted(t, new int[] { 9, 8, 7, 6, 5, 4, 3, 2 }) - digit(t, 8)) % 11 == 0, 9));
        RULES.put("PL", new Rule("\\d{10,11}", TINValid::checkPL, 10, 11));
        RULES.put("PT", new Rule("[1-9]\\d{8}", t -> {
            int c = 11 - weighted(t, new int[] { 9, 8, 7, 6, 5, 4, 3, 2 }) % 11;
            return (c >= 10 ? 0 : c) == digit(t, 8);
        }, 9));
        RULES.put("RO", new Rule("[1-9]\\d{12}", t -> {
            int r = weighted(t, new int[] { 2, 7, 9, 1, 4, 6, 3, 5, 8, 2, 7, 9 }) % 11;
            return (r == 10 ? 1 : r) == digit(t, 12);
        }, 13));
        RULES.put("SE", new Rule("\\d{10}|\\d{12}", t -> luhn(t.substring(t.length() - 10)), 10, 12));
        RULES.put("SI", new Rule("[1-9]\\d{7}", t -> {
            int c = 11 - weighted(t, new int[] { 8, 7, 6, 5, 4, 3, 2 }) % 11;
            return c != 11 && (c == 10 ? 0 : c) == digit(t, 7);
        }, 8));
        RULES.put("SK", new Rule("\\d{9,10}", TINValid::checkBirthNumber, 9, 10));
    }

    private TINValid() {
    }

    /**
     * Checks the TIN issued by the given country (ISO 3166 alpha-2 code, case ignored).
     */
    public static int checkTIN(String country, String tin) {
        if (country == null || tin == null || country.trim().isEmpty()) {
            return ERROR;
        }
        String cc = country.trim().toUpperCase(Locale.ROOT);
        Rule rule = RULES.get(cc);
        if (rule == null) {
            return NO_SYNTAX_CHECKER;
        }
        // the Finnish century sign may be '-' or '+'
        String t = "FI".equals(cc) ? StringUtils.normalizeTinKeepSign(tin) : StringUtils.normalizeTin(tin);
        boolean lengthOk = false;
        for (int length : rule.lengths) {
            lengthOk |= StringUtils.isFollowLength(t, length);
        }
        if (!lengthOk) {
            return INVALID_LENGTH;
        }
        if (!StringUtils.isFollowPattern(t, rule.pattern)) {
            return INVALID_PATTERN;
        }
        try {
            return rule.check == null || rule.check.test(t) ? VALID : INVALID_SYNTAX;
        } catch (NegativeNumberException e) {
            return ERROR;
        }
    }

    private static int digit(String t, int index) {
        return StringUtils.digitAt(t, index);
    }

    private static int weighted(String t, int[] weights) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += digit(t, i) * weights[i];
        }
        return sum;
    }

    /** Luhn over all digits, the last one being the check digit. */
    private static boolean luhn(String t) throws NegativeNumberException {
        int sum = 0;
        for (int i = 0; i < t.length(); i++) {
            int d = digit(t, t.length() - 1 - i);
            sum += i % 2 == 1 ? Number.sumDigit(d * 2) : d;
        }
        return Number.getUnit(sum) == 0;
    }

    /** Austria: digits 2, 4, 6, 8 doubled (digit sum), check = (100 - sum) mod 10. */
    private static boolean checkAT(String t) throws NegativeNumberException {
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += i % 2 == 1 ? Number.sumDigit(digit(t, i) * 2) : digit(t, i);
        }
        return (100 - sum) % 10 == digit(t, 8);
    }

    /** Belgium: 97 - (first nine digits mod 97), with a leading 2 for births from 2000. */
    private static boolean checkBE(String t) {
        long first = Long.parseLong(t.substring(0, 9));
        long check = Long.parseLong(t.substring(9));
        return 97 - first % 97 == check || 97 - (2000000000L + first) % 97 == check;
    }

    /** Czech Republic and Slovakia: a 10-digit birth number is divisible by 11. */
    private static boolean checkBirthNumber(String t) {
        if (t.length() == 9) {
            return true;
        }
        long n = Long.parseLong(t);
        return n % 11 == 0 || (Long.parseLong(t.substring(0, 9)) % 11 == 10 && digit(t, 9) == 0);
    }

    /** Germany and Croatia: ISO 7064 MOD 11,10 over the first ten digits. */
    private static boolean checkMod1110(String t) {
        int product = 10;
        for (int i = 0; i < 10; i++) {
            int sum = (digit(t, i) + product) % 10;
            if (sum == 0) {
                sum = 10;
            }
            product = (sum * 2) % 11;
        }
        int check = 11 - product;
        return (check == 10 ? 0 : check) == digit(t, 10);
    }

    /** Germany: of the first ten digits exactly one occurs twice or three times, the rest at most once; then MOD 11,10. */
    private static boolean checkDE(String t) {
        int[] counts = new int[10];
        for (int i = 0; i < 10; i++) {
            counts[digit(t, i)]++;
        }
        int repeated = 0;
        for (int count : counts) {
            if (count > 3) {
                return false;
            }
            repeated += count > 1 ? 1 : 0;
        }
        return repeated == 1 && checkMod1110(t);
    }

    /** Estonia and Lithuania: weights 1..9,1, on remainder 10 weights 3..9,1,2,3, then 0. */
    private static boolean checkEstonian(String t) {
        int r = weighted(t, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 1 }) % 11;
        if (r == 10) {
            r = weighted(t, new int[] { 3, 4, 5, 6, 7, 8, 9, 1, 2, 3 }) % 11;
            if (r == 10) {
                r = 0;
            }
        }
        return r == digit(t, 10);
    }

    /** Spain: the control letter of the DNI / NIE number (X=0, Y=1, Z=2; K, L, M on 7 digits). */
    private static boolean checkES(String t) {
        String letters = "TRWAGMYFPDXBNJZSQVHLCKE";
        String number = t.substring(0, 8);
        char first = t.charAt(0);
        if (first == 'X' || first == 'Y' || first == 'Z') {
            number = (first - 'X') + t.substring(1, 8);
        } else if (first == 'K' || first == 'L' || first == 'M') {
            number = t.substring(1, 8);
        }
        return letters.charAt(Integer.parseInt(number) % 23) == t.charAt(8);
    }

    /** Finland: the control character of DDMMYYNNN mod 31. */
    private static boolean checkFI(String t) {
        String chars = "0123456789ABCDEFHJKLMNPRSTUVWXY";
        int n = Integer.parseInt(t.substring(0, 6) + t.substring(7, 10));
        return chars.charAt(n % 31) == t.charAt(10);
    }

    /** Ireland: weights 8..2 (and 9 for a second letter), mod 23 gives the letter (0 = W). */
    private static boolean checkIE(String t) {
        int sum = weighted(t, new int[] { 8, 7, 6, 5, 4, 3, 2 });
        if (t.length() == 9 && t.charAt(8) != 'W') {
            sum += (t.charAt(8) - 'A' + 1) * 9;
        }
        int r = sum % 23;
        return (r == 0 ? 'W' : (char) ('A' + r - 1)) == t.charAt(7);
    }

    /** Italy: the control letter of the codice fiscale, or Luhn for the 11-digit number. */
    private static boolean checkIT(String t) throws NegativeNumberException {
        if (t.length() == 11) {
            return luhn(t);
        }
        int[] odd = { 1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23 };
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            char c = t.charAt(i);
            int value = Character.isDigit(c) ? c - '0' : c - 'A';
            sum += i % 2 == 0 ? odd[value] : value;
        }
        return (char) ('A' + sum % 26) == t.charAt(15);
    }

    /** Poland: NIP (10 digits, weights 6,5,7,2,3,4,5,6,7 mod 11) or PESEL (11 digits). */
    private static boolean checkPL(String t) {
        if (t.length() == 10) {
            return weighted(t, new int[] { 6, 5, 7, 2, 3, 4, 5, 6, 7 }) % 11 == digit(t, 9);
        }
        return (10 - weighted(t, new int[] { 1, 3, 7, 9, 1, 3, 7, 9, 1, 3 }) % 10) % 10 == digit(t, 10);
    }
}
