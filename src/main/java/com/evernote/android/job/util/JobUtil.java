/*
 * Formats a millisecond duration as clock text, with a day count in front.
 */
package com.evernote.android.job.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class JobUtil {

    private JobUtil() {
    }

    /**
     * A duration as HH:mm:ss, with the whole days in front when there are any: 90061000 ms gives
     * "1d 01:01:01", 5000 ms gives "00:00:05".
     */
    public static String timeToString(long millis) {
        // Hours are taken modulo 24 because whole days are shown apart: 86400000 ms gives 1 day
        // and 24 % 24 = 0 hours, so "1d 00:00:00".
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        String time = String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis) % 24,
                TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
        return days > 0 ? days + "d " + time : time;
    }
}
