/*
 * Static helpers for non-negative integer arithmetic on decimal digits, used by checksum-style
 * calculations. Each digit method reads the number's decimal string form, and those methods reject
 * negative input with NegativeNumberException.
 */
package eu.europa.ec.taxud.tin.number;

import eu.europa.ec.taxud.tin.exception.NegativeNumberException;

public final class Number {

    /**
     * Adds the decimal digits of the number, e.g. 407 gives 4+0+7 = 11.
     */
    public static int sumDigit(int number) throws NegativeNumberException {
        String sNumber = Integer.toString(number);

        if (number < 0) {
            throw new NegativeNumberException("Parameter has to be positive.");
        }

        int sum = 0;
        for (int i = 0; i < sNumber.length(); i++) {
            sum += Character.getNumericValue(sNumber.charAt(i));
        }
        return sum;
    }

    /**
     * A single-digit number gives 10; otherwise it takes the leading digit plus one, times ten, so
     * 37 gives 40.
     */
    public static int getNextTens(int number) throws NegativeNumberException {
        String sNumber = Integer.toString(number);
        if (number < 0) {
            throw new NegativeNumberException("Parameter has to be positive.");
        }

        if (sNumber.length() == 1) {
            return 10;
        } else {
            int tens = Character.getNumericValue(sNumber.charAt(0));
            return ((tens + 1) * 10);
        }
    }

    /**
     * Returns the last decimal digit, e.g. 58 gives 8.
     */
    public static int getUnit(int number) throws NegativeNumberException {
        if (number < 0) {
            throw new NegativeNumberException("Parameter has to be positive.");
        }

        String sNumber = Integer.toString(number);
        return Character.getNumericValue(sNumber.charAt(sNumber.length() - 1));
    }

    /**
     * Both bounds are exclusive, so 5 is not in range 5 to 9.
     */
    public static boolean isInRange(int value, int minValue, int maxValue) {
        return (value > minValue && value < maxValue);
    }

    /**
     * Starts from the first element, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static int getMinValue(int[] numbers) {
        int minValue = numbers[0];
        for (int i = 1; i < numbers.length; i++) {
            if (numbers[i] < minValue) {
                minValue = numbers[i];
            }
        }
        return minValue;
    }
}
