/*
 * Gives each thread its own SimpleDateFormat for one pattern, created on that thread's first
 * format call through ThreadLocal.initialValue, so one shared instance can be used from many
 * threads.
 */
package com.evernote.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SafeDateFormat
{
    public final ThreadLocal<DateFormat> mDateFormat;

    public SafeDateFormat(final String pattern) {
        this.mDateFormat = new ThreadLocal<DateFormat>() {
            @SuppressLint({"SimpleDateFormat"})
            @Override
            public DateFormat initialValue() {
                return new SimpleDateFormat(pattern);
            }
        };
    }

    public String format(final Date date) {
        return this.mDateFormat.get().format(date);
    }
}
