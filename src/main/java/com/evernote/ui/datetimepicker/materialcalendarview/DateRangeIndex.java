/*
 * Maps each month from min to max onto consecutive page positions, with position 0 as min's month.
 * It builds the first-of-month CalendarDay for a position on demand and caches it by position.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

public class DateRangeIndex {

    public final CalendarDay min;
    public final int count;
    public SparseArrayCompat<CalendarDay> dayCache;

    public DateRangeIndex(@NonNull CalendarDay min, @NonNull CalendarDay max) {

        this.dayCache = new SparseArrayCompat<>();

        this.min = CalendarDay.from(min.getYear(), min.getMonth(), 1);

        CalendarDay maxDay = CalendarDay.from(max.getYear(), max.getMonth(), 1);
        // Both ends are moved to day 1, so the count covers max's whole month. For example, min in
        // month 10 of year Y and max in month 2 of year Y+1 give 12 + (2 - 10) + 1 = 5 pages.
        this.count = indexOf(maxDay) + 1;

    }

    public int getCount() {
        return count;
    }

    public CalendarDay getItem(int position) {

        CalendarDay day = dayCache.get(position);
        if (day != null) {
            return day;
        }

        // Splits the offset into whole years and leftover months, carrying into the next year past
        // month 11. For example, min month 10 and position 3 give month 13, which becomes month 1
        // of the next year.
        int m = position % 12;
        int y = min.getYear() + position / 12;
        int realMonth = (min.getMonth() + m);
        if (realMonth >= 12) {
            realMonth -= 12;
            y += 1;
        }

        day = CalendarDay.from(y, realMonth, 1);
        dayCache.put(position, day);
        return day;
    }

    public int indexOf(CalendarDay day) {
        return (day.getYear() - min.getYear()) * 12 + (day.getMonth() - min.getMonth());
    }

}
