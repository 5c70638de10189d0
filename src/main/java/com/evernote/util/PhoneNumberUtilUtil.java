/*
 * Looks up the platform's internal `com.android.i18n` phone-number library by reflection, once, in
 * the static initializer, and keeps its class objects, `Method` handles and singleton instance in
 * static fields. `sAvailable` becomes true only if every lookup succeeds. The parse, format and
 * validation wrappers all go through `tryInvoke`, which returns null when loading failed or a call
 * throws. Objects returned by `parse` are what the other wrappers expect as their phone-number
 * argument. `parseOrigin` instead calls the bundled Google library directly and does not depend on
 * the reflective setup.
 */
package com.evernote.util;

import com.evernote.android.arch.log.compat.Logger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective wrapper around the platform's PhoneNumberUtil.
 */
public class PhoneNumberUtilUtil {
    /**
     * These names are passed to `Enum.valueOf` on the reflected format enum, so they must match
     * its constant names exactly.
     */
    public static final String NUMBER_FORMAT_E164 = "E164";
    public static final String NUMBER_FORMAT_INTERNATIONAL = "INTERNATIONAL";
    public static final String NUMBER_FORMAT_RFC_3966 = "RFC3966";
    public static final String NUMBER_FORMAT_NATIONAL = "NATIONAL";

    public final static Logger LOGGER = Logger.getLogger("PhoneNumberUtilUtil");
    public static Class<?> sPNClass;
    public static Class<?> sPNUClass;
    public static Class<? extends Enum> sPNFormatClass;
    public static Method sParse;
    public static Method sFormat;
    public static Method sIsValidNumber;
    public static Method sIsValidNumberForRegion;
    public static Method sGetRegionCodeForNumber;
    public static Object sPNUInstance;
    /**
     * Written only by the static initializer. While it is false, every wrapper returns null or
     * false without invoking anything.
     */
    public static boolean sAvailable;

    /**
     * Returns null when reflective loading failed, and a null result from tryInvoke as null.
     */
    public static String format(Object phoneNumber, String number_format) {
        if (!sAvailable) {
            return null;
        }
        // `Enum.valueOf` runs outside `tryInvoke`, so a format name that is not an enum constant
        // throws `IllegalArgumentException` to the caller.
        Object result = tryInvoke(sFormat, phoneNumber, Enum.valueOf(sPNFormatClass, number_format));
        return result == null ? null : result.toString();
    }

    public static String getRegionCodeForNumber(Object phoneNumber) {
        // Null when unavailable or when the reflected call fails.
        return (String) tryInvoke(sGetRegionCodeForNumber, phoneNumber);
    }

    public static boolean isValidNumber(Object phoneNumber) {
        // `Boolean.TRUE.equals` turns a null from a failed or unavailable call into false.
        return Boolean.TRUE.equals(tryInvoke(sIsValidNumber, phoneNumber));
    }

    /**
     * Same null-to-false rule as `isValidNumber`, checked against the given region code.
     */
    public static boolean isValidNumberForRegion(Object phoneNumber, String regionCode) {
        return Boolean.TRUE.equals(tryInvoke(sIsValidNumberForRegion, phoneNumber, regionCode));
    }

    /**
     * Returns the reflected `PhoneNumber` object, or null if the number cannot be parsed; parse
     * errors are not logged (see `tryInvoke`).
     */
    public static Object parse(String number, String defaultRegion) {
        return tryInvoke(sParse, number, defaultRegion);
    }

    /**
     * A parse error prints its stack trace, and the method returns null.
     */
    public static Object parseOrigin(String phoneNumber, String country){
        try {
            return PhoneNumberUtil.getInstance().parse(phoneNumber, country);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unchecked cast: if `T` does not match the method's real return type, the
     * `ClassCastException` surfaces at the caller's assignment, not here.
     */
    public static <T> T tryInvoke(Method m, Object... params) {
        if (!sAvailable)
            return null;

        try {
            return (T) m.invoke(sPNUInstance, params);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A `NumberParseException` is the expected result of bad input and is swallowed
            // silently; any other exception thrown by the target is logged.
            if (cause != null && !cause.getClass().getName().equals("com.android.i18n.phonenumbers.NumberParseException"))
                LOGGER.error(m.getName() + " threw", cause);
        } catch (Exception e) {
            LOGGER.error("error invoking " + m.getName(), e);
        }
        return null;
    }

    static {
        try {
            // Lookups run in sequence. The first missing class or method jumps to the catch,
            // leaving later fields null and `sAvailable` false.
            sPNClass = Class.forName("com.android.i18n.phonenumbers.Phonenumber$PhoneNumber");
            sPNFormatClass = (Class<? extends Enum>) Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil$PhoneNumberFormat");

            sPNUClass = Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil");

            sParse = sPNUClass.getMethod("parse", String.class, String.class);
            sFormat = sPNUClass.getMethod("format", sPNClass, sPNFormatClass);
            sIsValidNumber = sPNUClass.getMethod("isValidNumber", sPNClass);
            sIsValidNumberForRegion = sPNUClass.getMethod("isValidNumberForRegion", sPNClass, String.class);
            sGetRegionCodeForNumber = sPNUClass.getMethod("getRegionCodeForNumber", sPNClass);

            Method m = sPNUClass.getMethod("getInstance");
            // `getInstance` is static, so it is invoked with a null receiver. Its result becomes
            // the receiver for every later `tryInvoke`.
            sPNUInstance = m.invoke(null);

            sAvailable = true;
        } catch (Exception e) {
            LOGGER.error("error reflectively loading PhoneNumberUtil", e);
            sAvailable = false;
        }
    }
}
