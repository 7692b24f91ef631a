package eu.europa.ec.taxud.tin.algorithm;

import eu.europa.ec.taxud.tin.utils.StringUtils;

import java.time.DateTimeException;
import java.time.LocalDate;

/**
 * Stand-in for the Danish TIN (CPR number) rule of the EU TIN check library (not served by Maven
 * Central): 10 digits DDMMYYSSSS, the first six a date, and the modulus 11 check over weights
 * 4,3,2,7,6,5,4,3,2,1.
 */
public final class DKAlgorithm {

    private static final int[] WEIGHTS = { 4, 3, 2, 7, 6, 5, 4, 3, 2, 1 };

    private DKAlgorithm() {
    }

    static boolean isFollowStructure(String tin) {
        if (!StringUtils.isFollowPattern(tin, "\\d{10}")) {
            return false;
        }
        int day = Integer.parseInt(tin.substring(0, 2));
        int month = Integer.parseInt(tin.substring(2, 4));
        int year = Integer.parseInt(tin.substring(4, 6));
        // the century comes from the serial digits; a 29 February is checked in both candidates
        return isDate(2000 + year, month, day) || isDate(1900 + year, month, day);
    }

    static boolean isFollowCheckDigit(String tin) {
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += StringUtils.digitAt(tin, i) * WEIGHTS[i];
        }
        return sum % 11 == 0;
    }

    /**
     * Whether the TIN has the form of a CPR number and fails only the modulus 11 check.
     */
    public static boolean failsOnlyCheckDigit(String tin) {
        String t = StringUtils.normalizeTin(tin);
        return isFollowStructure(t) && !isFollowCheckDigit(t);
    }

    private static boolean isDate(int year, int month, int day) {
        try {
            LocalDate.of(year, month, day);
            return true;
        } catch (DateTimeException e) {
            return false;
        }
    }
}
