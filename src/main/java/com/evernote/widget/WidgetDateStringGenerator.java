/*
 * Formats note and reminder dates for widget rows as short, relative text. Note times show as the
 * time of day for today, "yesterday", a weekday name for the last six days, or the locale date
 * otherwise. Reminder dates show as today, yesterday or tomorrow, a short month-day, or a full
 * date for another year. Both methods reuse a Calendar passed in by the caller and change its
 * time.
 */
package com.evernote.widget;

import android.content.Context;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetDateStringGenerator {

    public static final Logger LOGGER = Logger.getLogger(WidgetDateStringGenerator.class);

    /**
     * These values are also indexes into mDateFormatters, so they must match the order of the adds
     * in the constructor.
     */
    public static final int DATE_TODAY = 0;
    public static final int DATE_THIS_WEEK = 1;
    public static final int DATE_NORMAL = 2;

    public Context mContext;
    public ArrayList<DateFormat> mDateFormatters;
    public DateFormat mReminderDateFormat;
    public DateFormat mReminderShortDateFormat;

    public WidgetDateStringGenerator(Context context) {
        mContext = context;
        // Add our normal date formatters
        mDateFormatters = new ArrayList<DateFormat>();
        // Index 0 is the locale time format, index 1 the full weekday name, and index 2 the locale
        // short date.
        mDateFormatters.add(android.text.format.DateFormat.getTimeFormat(mContext));
        mDateFormatters.add(new SimpleDateFormat("EEEE"));
        mDateFormatters.add(android.text.format.DateFormat.getDateFormat(mContext));
        // Add our reminder date formatters
        mReminderDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        mReminderShortDateFormat = new SimpleDateFormat("MMM dd");
    }

    public String getNoteDateString(long noteTime, Calendar calendar) {
        String result = "";
        String dateString = null;
        // A zero time means no date, so an empty string comes back.
        if (noteTime == 0) {
            return result;
        }
        try {
            Date date = new Date(noteTime);
            // Figure out the calendar day
            calendar.setTimeInMillis(System.currentTimeMillis());
            long nowDay = calendar.get(Calendar.DAY_OF_YEAR);
            // Figure out which time relevance type
            int dateToUse = DATE_NORMAL;
            // Moves the calendar back six days to midnight, giving the cutoff; notes older than
            // that keep the normal date format.
            calendar.add(Calendar.DATE, -6);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Figure out a user interface date based on how recently it was updated
            if (noteTime > calendar.getTimeInMillis()) {
                calendar.setTimeInMillis(noteTime);
                long noteDay = calendar.get(Calendar.DAY_OF_YEAR);
                // Compares days of the year. Example: now is day 100 and the note is day 98, so
                // dateDiff is 2 and the weekday name is used. Day 99 gives "yesterday". A later
                // day, or one from across a year boundary (now day 2, note day 364), gives a
                // negative difference and falls back to the normal date.
                long dateDiff = (nowDay - noteDay);
                if (dateDiff == 0) {
                    // The recency date is Today
                    dateToUse = DATE_TODAY;
                } else if (dateDiff == 1) {
                    // The recency date is Yesterday
                    dateString = mContext.getResources().getString(R.string.yesterday);
                } else if (dateDiff > 0 && dateDiff < 7) {
                    // The recency date is within this week
                    dateToUse = DATE_THIS_WEEK;
                }
            }
            // Generate the desired date string
            dateString = dateString != null ? dateString : mDateFormatters.get(dateToUse).format(date);
        } catch (Exception exception) {
            // Any formatting failure is logged and turns into an empty string.
            LOGGER.error("getDateString::", exception);
            dateString = null;
        }
        result = (dateString != null) ? (dateString) : "";
        return result;
    }

    public String getReminderDateString(Context context, Date now, Date dueDate, Calendar calendar) {
        String dueDateString = "";
        // A null now or due date yields an empty string.
        if ((now != null) && (dueDate != null)) {
            int nowYear = now.getYear();
            // Years are compared with Date.getYear before any day-of-year check. A due date of
            // January 1 seen on December 31 is therefore in another year and gets the full date,
            // not "tomorrow".
            if (dueDate.getYear() == nowYear) {
                // Format: (Today), (Yesterday), (Tomorrow)
                calendar.setTime(now); int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTime(dueDate); int dueDay = calendar.get(Calendar.DAY_OF_YEAR);
                // Positive means the due date is past: 1 gives yesterday, -1 gives tomorrow, and 0
                // gives today. Any other gap in the same year gives "MMM dd".
                int days = nowDay - dueDay;
                if (days == 0) {
                    dueDateString = context.getString(R.string.today_caps);
                } else if (days == 1) {
                    dueDateString = context.getString(R.string.yesterday_caps);
                } else if (days == -1) {
                    dueDateString = context.getString(R.string.tomorrow_caps);
                } else {
                    // Format: Jan 01
                    dueDateString = mReminderShortDateFormat.format(dueDate);
                }
            } else {
                // Format: Jan 01, 2013
                dueDateString = mReminderDateFormat.format(dueDate);
            }
        }
        return dueDateString;
    }

}
