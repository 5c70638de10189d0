/*
 * Validates identity card numbers through verify, which trims and upper-cases the input, picks the
 * 18- or 15-character rules by length, and combines the private digit, province, birth-date and
 * checksum tests.
 */
package com.obnevio.everconnection.nameauth.core.util;

import java.util.Calendar;

/**
 * Checks a resident identity card number: 18 characters (17 digits and a check character, a digit or X) or the
 * old 15-digit form, with a known province code and a real birth date from 1900 up to today. For 18 characters the
 * check character must match the ISO 7064 MOD 11-2 checksum of the first 17 digits.
 */
public class IDCard {

    /**
     * Position i of the first 17 digits is multiplied by WEIGHTS[i] in checkCode.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Indexed by the weighted sum mod 11: a remainder of 2 gives 'X' and a remainder of 0 gives
     * '1'.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private static final int[] PROVINCE_CODES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41,
            42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    /** True for a valid number; surrounding spaces are ignored and a lower-case x is accepted. */
    public boolean verify(String idCard) {
        if (idCard == null) {
            return false;
        }
        String id = idCard.trim().toUpperCase();
        if (id.length() == 18) {
            // allDigits runs first, so the parseInt calls in isProvince and isBirthDate only ever
            // see digits; characters 6 to 13 are read as yyyyMMdd.
            return allDigits(id.substring(0, 17)) && isProvince(id) && isBirthDate(id.substring(6, 14))
                    && checkCode(id) == id.charAt(17);
        } else if (id.length() == 15) {
            // The 15-digit form has a two-digit year and no check character, so its year is read
            // as 19yy and only the digits, province and date are tested.
            return allDigits(id) && isProvince(id) && isBirthDate("19" + id.substring(6, 12));
        }
        return false;
    }

    private static char checkCode(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 is always between 0 and 10, which stays inside CHECK_CODES.
        return CHECK_CODES[sum % 11];
    }

    private static boolean allDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static boolean isProvince(String id) {
        int code = Integer.parseInt(id.substring(0, 2));
        for (int provinceCode : PROVINCE_CODES) {
            if (provinceCode == code) {
                return true;
            }
        }
        return false;
    }

    /** yyyyMMdd: a real calendar day from 1900 up to today. */
    private static boolean isBirthDate(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day, so the later comparison uses the start of the birth
        // day.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // getActualMaximum rejects impossible days, such as 19000229 (1900 is not a leap year) or
        // the 31st of April.
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // A birth date later than now is rejected, while today's date passes.
        return !calendar.after(Calendar.getInstance());
    }
}
