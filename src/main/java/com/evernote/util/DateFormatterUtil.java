/*
 * Formats timestamps with cached SimpleDateFormat instances keyed by pattern and locale, and
 * builds the formatter list used for short date display. The three US helpers all call
 * getDateImpl, whose class-level lock guards the shared cache map and the formatters in it. As a
 * result, each pattern and locale pair gets one formatter, which is then reused.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormatterUtil {

    public static final Logger LOGGER = Logger.getLogger(DateFormatterUtil.class);
    public static final String D_H_mm_ss = "D H:mm:ss";
    public static final String yyyy_D = "yyyy-D";

    /**
     * Maps a pattern concatenated with a locale to its formatter; getDateImpl fills it under the
     * class lock.
     */
    public static Map<String, SimpleDateFormat> sDateTemplateToFormatMap = new HashMap<>();

    /**
     * The list holds, in order, a time formatter and a date formatter that follow the context's
     * settings, plus a full weekday-name formatter in the default locale.
     */
    public static ArrayList<DateFormat> getShortDateFormatters(@NonNull Context context) {
        ArrayList<DateFormat> formatters = new ArrayList<>();
        formatters.add(android.text.format.DateFormat.getTimeFormat(context));
        formatters.add(new SimpleDateFormat("EEEE"));
        formatters.add(android.text.format.DateFormat.getDateFormat(context));
        return formatters;
    }

    public static synchronized String getCurrentTimeYearWithDayOfYearForUS() {
        return getDateImpl(yyyy_D, Locale.US, System.currentTimeMillis());
    }

    public static synchronized String getTimeYearWithDayOfYearForUS(long timeMillis) {
        return getDateImpl(yyyy_D, Locale.US, timeMillis);
    }

    public static String getCurrentTimeWithDayOfYearHourMinutesSecondsForUS() {
        return getDateImpl(D_H_mm_ss, Locale.US, System.currentTimeMillis());
    }

    @Nullable
    public static synchronized String getDateImpl(@Nullable String template, @Nullable Locale locale, long timeMillis) {

        if (template == null) {
            LOGGER.warn("getDateImpl - template is null; returning null");
            return null;
        }

        if (locale == null) {
            LOGGER.warn("getDateImpl - locale is null; returning null");
            return null;
        }

        // A negative time means now; zero is kept and formats as the epoch.
        if (timeMillis < 0) {
            LOGGER.debug("getDateImpl - timeMillis is negative; setting to System.currentTimeMillis()");
            timeMillis = System.currentTimeMillis();
        }

        // For example, yyyy_D with Locale.US gives the key "yyyy-Den_US".
        String formatKey = template + locale;

        SimpleDateFormat format = sDateTemplateToFormatMap.get(formatKey);

        // formatter isn't in map. be sure to add it:
        if (format == null) {
            format = new SimpleDateFormat(template, locale);
            sDateTemplateToFormatMap.put(formatKey, format);
        }

        // With yyyy-D, day 32 of a year formats as that year followed by "-32".
        return format.format(timeMillis);
    }

}
