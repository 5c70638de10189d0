package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

/**
 * An immutable day of the calendar: year, month (0 for January, as in {@link Calendar#MONTH}) and
 * day of the month (from 1).
 */
public final class CalendarDay {

    public final int year;
    public final int month;
    public final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * @param month 0 for January, as in {@link Calendar#MONTH}.
     */
    @NonNull
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    /**
     * The day of the calendar; its time of day is ignored.
     */
    @NonNull
    public static CalendarDay from(@NonNull Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * A new calendar of the default time zone set to the start of this day.
     */
    @NonNull
    public Calendar getCalendar() {
        Calendar calendar = CalendarUtils.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * The start of this day in the default time zone.
     */
    @NonNull
    public Date getDate() {
        return getCalendar().getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 10000) + (month * 100) + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
