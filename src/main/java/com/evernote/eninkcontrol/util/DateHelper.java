/*
 * Converts between Java milliseconds and a double count of seconds measured from a fixed UTC
 * reference instant held in MAC0_MSEC.
 */
package com.evernote.eninkcontrol.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {

    public static Date CFAbsoluteTimeToDate(double t) {
        return new Date(CFAbsoluteTimeToDateMsecs(t));
    }

    public static long CFAbsoluteTimeToDateMsecs(double t) {
        // Seconds are scaled to milliseconds and truncated toward zero; for example, t = 1.5 gives
        // MAC0_MSEC + 1500.
        return MAC0_MSEC + (long)((t)*1000.0);
    }
    public static double DateToCFAbsoluteTime(Date d) {
        return DateMsecsToCFAbsoluteTime(d.getTime());
    }

    public static double DateMsecsToCFAbsoluteTime(long msecs) {
        return (double) (msecs - MAC0_MSEC)/1000.0;
    }
    
    public static long MAC0_MSEC = getMacZeroTime();
    public static long getMacZeroTime() {
        // The reference instant is taken in UTC.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the millisecond and other fields so the result lands on an exact second;
        // Calendar months are zero-based.
        c.clear();
        c.set(2001, 0, 1, 0, 0, 0);
        return c.getTimeInMillis();
    }

}
