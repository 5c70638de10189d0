/*
 * Converts between time units, measures elapsed time, snaps timestamps to day, week or midday
 * boundaries, and turns timestamps into absolute or relative display strings. The elapsed-time
 * helpers add the adjustable sTimeOffset to the system clock, while the other comparisons read the
 * clock directly. Several methods reuse the single shared sCalendar: resetTime sets it to now, and
 * the relative-string methods then step it backwards through today, yesterday, a week and a year,
 * so those callers first pass ensureUIThread. getDateFormattedString picks one of three
 * caller-supplied formatters by how many calendar days back a timestamp falls, and
 * ShortDateStrategy wraps that choice for reuse.
 */
package com.evernote.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.obnevio.everconnection.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * One calendar shared by many callers, and each use overwrites its time, so calls that read it
     * must not interleave; the main-thread checks and the synchronized getDateFormattedString keep
     * that order.
     */
    public static final Calendar sCalendar = Calendar.getInstance();
    /**
     * Per-thread calendar used by calendarField, so that method can run on any thread without
     * touching sCalendar.
     */
    public static final ThreadLocal<Calendar> sCalendarTL = new ThreadLocal<Calendar>() {
        @Override
        public Calendar initialValue() {
            return Calendar.getInstance();
        }
    };
    /**
     * Milliseconds added to the system clock, read only by getElapsed and set through
     * setTimeOffset.
     */
    public static long sTimeOffset = 0;

    /**
     * Index of the formatter used for timestamps on today's date; DATE_THIS_WEEK serves two to six
     * days back and DATE_NORMAL everything else, so the formatter list needs at least three
     * entries.
     */
    public static final int DATE_TODAY = 0;
    public static final int DATE_THIS_WEEK = 1;
    public static final int DATE_NORMAL = 2;

    /**
     * Uses Calendar's numbering, where Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7.
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static long getElapsed(long startedMillis) {
        // A start time later than the offset-adjusted clock gives a negative result.
        return (System.currentTimeMillis() + sTimeOffset) - startedMillis;
    }

    /** Tells whether or not a certain amount of time has passed. */
    public static boolean hasTimeElapsed(long since, long time) {
        // Inclusive, so exactly time milliseconds elapsed already counts as passed.
        return getElapsed(since) >= time;
    }

    public static long getTimeElapsed(@NonNull TimeUnit sourceUnit, long since) {
        // TimeUnit.convert truncates toward zero, so 119,999 ms converts to 1 minute.
        return sourceUnit.convert(getElapsed(since), TimeUnit.MILLISECONDS);
    }

    public static long getMinutesElapsed(long since) {
        return getTimeElapsed(TimeUnit.MINUTES, since);
    }

    public static long getHoursElapsed(long since) {
        return getTimeElapsed(TimeUnit.HOURS, since);
    }

    public static int secondsToMillis(int seconds) {
        // Computed in int, so seconds must stay within about ±2,147,483 for the product to fit.
        return seconds * 1000;
    }

    public static long millisToSeconds(long milliseconds) {
        return milliseconds / 1000;
    }

    public static int minutesToMillis(int minutes) {
        return secondsToMillis(minutes * 60);
    }

    public static long millisToMinutes(long milliseconds) {
        return millisToSeconds(milliseconds) / 60;
    }

    public static int hoursToMillis(int hours) {
        return minutesToMillis(hours * 60);
    }

    public static long millisToHours(long milliseconds) {
        // Each step divides the already truncated result of the previous one, so 3,599,999 ms
        // gives 59 minutes and then 0 hours.
        return millisToMinutes(milliseconds) / 60;
    }

    public static int hoursToSeconds(int hours) {
        return hours * 60 * 60;
    }

    public static long millisToDays(long milliseconds) {
        return millisToHours(milliseconds) / 24;
    }

    public static long millisToWeeks(long milliseconds) {
        return millisToDays(milliseconds) / 7;
    }

    public static long millisToYears(long milliseconds) {
        // Uses fixed 365-day years, and millisToWeeks fixed 7-day weeks, with no leap days
        // counted.
        return millisToDays(milliseconds) / 365;
    }

    public static long daysToMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static long weeksToMillis(int weeks) {
        // daysToMillis returns long, so the multiplication is done in long rather than int.
        return weeks * daysToMillis(7);
    }

    public static int calendarField(final Date d, final int field) {
        // Each thread gets its own calendar from sCalendarTL, so concurrent callers never share
        // its state.
        final Calendar c = sCalendarTL.get();
        c.setTime(d);
        return c.get(field);
    }

    public static boolean isDevice24HourMode(Context context) {
        // True only when the system setting reads exactly "24"; a missing setting counts as
        // 12-hour mode.
        return ("24".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24)));
    }

    /**
     * Returns the time of midday.
     *
     * @param daysFromNow number of days from today (zero or negative numbers mean today)
     *
     * @return the time in milliseconds
     */
    public static long getMidDay(int daysFromNow) {
        Calendar midDay = Calendar.getInstance();
        // Always noon on today's date even if noon has passed, so with daysFromNow of zero the
        // result can lie in the past.
        midDay.set(Calendar.HOUR_OF_DAY, 12);
        midDay.set(Calendar.MINUTE, midDay.getActualMinimum(Calendar.MINUTE));
        midDay.set(Calendar.SECOND, midDay.getActualMinimum(Calendar.SECOND));
        midDay.set(Calendar.MILLISECOND, midDay.getActualMinimum(Calendar.MILLISECOND));
        // Example: called at 18:00 with daysFromNow 2 gives 12:00 two days later, while -3 gives
        // 12:00 today.
        if (daysFromNow > 0) {
            midDay.add(Calendar.DAY_OF_YEAR, daysFromNow);
        }
        return midDay.getTimeInMillis();
    }

    public static long getStartOfDay(Calendar c) {
        // Mutates the caller's calendar in place, leaving it at midnight of its date in its own
        // time zone.
        c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));
        return c.getTimeInMillis();
    }

    public static long getStartOfDay() {
        Calendar c = Calendar.getInstance();
        return getStartOfDay(c);
    }

    public static long getStartOfWeek(long timestamp) {
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timestamp);
        // Truncating to midnight first makes the result the very start of the first day of the
        // week.
        now.set(Calendar.HOUR_OF_DAY, now.getActualMinimum(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, now.getActualMinimum(Calendar.MINUTE));
        now.set(Calendar.SECOND, now.getActualMinimum(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, now.getActualMinimum(Calendar.MILLISECOND));
        // Lands on the calendar's first day of the week for the default locale, within the same
        // week as the timestamp.
        now.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek());
        return now.getTimeInMillis();
    }

    public static boolean isWithinStartAndEndTime(long startTimeMillis, long endTimeMillis) {
        // Strict on both ends and reads the raw clock without sTimeOffset, so a current time equal
        // to either bound returns false.
        long current = System.currentTimeMillis();
        return (current > startTimeMillis && current < endTimeMillis);

    }

    public static boolean isSameDayAs(long timestampMillis) {
        // Off the main thread a fresh calendar is used; on it the shared sCalendar is reused.
        Calendar cal = (Looper.getMainLooper().getThread() != Thread.currentThread()) ?
                Calendar.getInstance() : sCalendar;
        cal.setTimeInMillis(System.currentTimeMillis());
        long currentDate = getStartOfDay(cal);

        cal.setTimeInMillis(timestampMillis);
        long timestampDate = getStartOfDay(cal);
        // Both instants are cut to local midnight, so any two times on the same local date match.
        return currentDate == timestampDate;
    }

    public static boolean isWithinTimeOf(long boundaryMillis, long timestampMillis, boolean isFuture) {
        boolean retval = false;
        long current = System.currentTimeMillis();
        if (isFuture) {
            // Both branches include the boundary and reject a timestamp on the wrong side of now;
            // e.g. boundary 60,000 and a timestamp 30,000 ms ahead is true with isFuture and false
            // without.
            if ((timestampMillis >= current) && (timestampMillis - current <= boundaryMillis)) {
                retval = true;
            }
        } else {
            if ((timestampMillis <= current) && (current - timestampMillis <= boundaryMillis)) {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * A strategy to get the proper string for a short date
     */
    public static class ShortDateStrategy implements DateTimeStrategy {
        /**
         * getDateString reuses this list on every call, whereas getShortDateString fetches a new
         * list each time.
         */
        public ArrayList<DateFormat> mDateFormatters;

        public ShortDateStrategy(Context context) {
            mDateFormatters = DateFormatterUtil.getShortDateFormatters(context);
        }

        @Override
        public String getDateString(@NonNull final Context context, long timeInMillis) {
            return TimeUtils.getDateFormattedString(context, timeInMillis, mDateFormatters);
        }
    }

    public interface DateTimeStrategy {
        String getDateString(@NonNull Context context, long timeInMillis);
    }

    /**
     * This allows support for locale specific date formatting.
     */
    public static synchronized String getDateFormattedString(@NonNull final Context context, long timeInMillis, @NonNull
            ArrayList<DateFormat> dateFormatters) {
        // Zero is treated as no date and yields an empty string.
        if (timeInMillis == 0)
            return "";
        Date timestamp = new Date(timeInMillis);
        Calendar calendar = TimeUtils.sCalendar;
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, -6);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Midnight six dates back, so the near window covers today plus the six previous dates.
        long sevenDaysAgo = calendar.getTimeInMillis();
        if (timeInMillis > sevenDaysAgo) {
            // Example: now Friday 10:00 and a timestamp Thursday 23:00 gives 1 and the yesterday
            // string, while Monday gives 4 and DATE_THIS_WEEK; a timestamp on a later date gives a
            // negative value and falls to DATE_NORMAL.
            long dayDifference = getTimeDiffInCalendarDays(System.currentTimeMillis(), timeInMillis);
            if (dayDifference == 0) { // Today
                return dateFormatters.get(DATE_TODAY).format(timestamp);
            } else if (dayDifference == 1) { // 1 day ago
                Resources res = context.getResources();
                return res.getString(R.string.yesterday);
            } else if (dayDifference > 0 && dayDifference < 7) { // Within the past week, show day of the week name.
                return dateFormatters.get(DATE_THIS_WEEK).format(timestamp);
            } else {
                return dateFormatters.get(DATE_NORMAL).format(timestamp);
            }
        } else { // more than a week away.
            return dateFormatters.get(DATE_NORMAL).format(timestamp);
        }
    }

    /**
     * Returns the number of Calendar.DAYS from one timestamp to another.
     *
     * @param firstTimeInMillis  the current Date
     * @param secondTimeInMillis the Date we are comparing to to the current Date
     *
     * @return the number of days between the two (negative if the second timestamp is in the future)
     */
    public static long getTimeDiffInCalendarDays(long firstTimeInMillis, long secondTimeInMillis) {
        //only support in ui thread;
        final Calendar c = sCalendar;
        // Overwrites sCalendar, so callers that need its earlier value must read it first, as
        // getDateFormattedString does with sevenDaysAgo.
        c.setTimeInMillis(firstTimeInMillis);
        long startOfDay = TimeUtils.getStartOfDay(c);

        c.setTimeInMillis(secondTimeInMillis);
        long seconStartOfDay = TimeUtils.getStartOfDay(c);
        // Rounding absorbs daylight-saving days of 23 or 25 hours: a 23-hour gap gives 0.958,
        // which rounds to 1.
        return Math.round((double) (startOfDay - seconStartOfDay) / TimeUtils.daysToMillis(1));
    }

    public static String getShortDateString(@NonNull Context context, long date) {
        // Fetches a new formatter list on every call; ShortDateStrategy keeps one instead.
        return getDateFormattedString(context, date, DateFormatterUtil.getShortDateFormatters(context));
    }

    public static void resetTime(boolean toStartOfDate) {
        Calendar c = sCalendar;
        // Leaves sCalendar at now, or at today's midnight, for the caller to read and step back
        // from.
        c.setTimeInMillis(System.currentTimeMillis());
        if (toStartOfDate) {
            c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
            c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
            c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));
        }
    }

    public static void ensureUIThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Calls to TimeUtils must be from the UI thread only!");
        }
    }

    public static String getDateStringRelativeToNow(Context context, long tstamp) {
        // Checked first because the steps below mutate the shared sCalendar in sequence.
        ensureUIThread();
        TimeUtils.resetTime(true);
        Calendar c = TimeUtils.sCalendar;

        // Today
        if (c.getTimeInMillis() < tstamp) {
            // Any timestamp after today's midnight, including a future one, counts as today.
            return context.getString(R.string.today);
        }

        //yesterday
        c.add(Calendar.DAY_OF_YEAR, -1);
        if (c.getTimeInMillis() < tstamp) {
            return context.getString(R.string.yesterday);
        }
        // -6 days from yesterday, or 7 days from today
        c.add(Calendar.DAY_OF_YEAR, -6);
        // After both steps back the calendar sits at midnight seven dates ago; e.g. with today
        // Friday, a timestamp on the previous Friday at 09:00 still shows its weekday, while the
        // Thursday before falls to the numeric date with year.
        if (c.getTimeInMillis() < tstamp) {
            return DateUtils.formatDateTime(context, tstamp, DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        return DateUtils.formatDateTime(context, tstamp, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static String getTimeAgoRelativeToNow(Context context, long timestamp) {
        ensureUIThread();
        // Starts from the current instant rather than midnight, so each boundary below is measured
        // back from now.
        TimeUtils.resetTime(false);
        Resources res = context.getResources();
        // Each format call below passes the count as a decimal string under the key "N".
        final Plurr plurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
        Calendar c = TimeUtils.sCalendar;
        // 1 hour ago
        c.add(Calendar.HOUR_OF_DAY, -1);
        if (c.getTimeInMillis() < timestamp) {
            // Under one minute, or any future timestamp, truncates to zero or below and shows the
            // now string.
            int minutesAgo = (int) TimeUtils.millisToMinutes(System.currentTimeMillis() - timestamp);
            if (minutesAgo > 0) {
                return plurr.format(R.string.plural_minutes_ago, "N", Integer.toString(minutesAgo));
            } else {
                return res.getString(R.string.now);
            }
        }

        // 1 day ago
        c.add(Calendar.HOUR_OF_DAY, 1);
        // Restores the hour removed above and then steps one day back, so the hours branch covers
        // one to 24 hours ago.
        c.add(Calendar.DAY_OF_YEAR, -1);
        if (c.getTimeInMillis() < timestamp) {
            return plurr.format(R.string.plural_hours_ago, "N", Integer.toString((int) TimeUtils.millisToHours(System
                    .currentTimeMillis() - timestamp)));
        }
        // 7 days ago
        c.add(Calendar.DAY_OF_YEAR, -6);
        if (c.getTimeInMillis() < timestamp) {
            return plurr.format(R.string.plural_days_ago, "N", Integer.toString((int) TimeUtils.millisToDays(System
                    .currentTimeMillis() - timestamp)));
        }
        // weeks
        c.add(Calendar.DAY_OF_YEAR, -358);
        // With the earlier steps the calendar is now 365 days back; e.g. a timestamp 40 days old
        // gives 5 weeks, and anything older falls to whole 365-day years.
        if (c.getTimeInMillis() < timestamp) {
            return plurr.format(R.string.plural_weeks_ago, "N", Integer.toString((int) TimeUtils.millisToWeeks(System
                    .currentTimeMillis() - timestamp)));
        }
        // otherwise, show years ago
        return plurr.format(R.string.plural_years_ago, "N", Integer.toString((int) TimeUtils.millisToYears(System
                .currentTimeMillis() - timestamp)));
    }

    public static String getFullDateString(@NonNull Date currDate) {
        // Medium date and time styles in the default locale, with a new formatter created on each
        // call.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(currDate);
    }

    public static void setTimeOffset(long value) {
        // Affects getElapsed and every elapsed-time helper built on it, but none of the clock
        // comparisons or string formatting.
        TimeUtils.sTimeOffset = value;
    }
}
