package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;

/**
 * Told when the user selects (or unselects) a day of a {@link MaterialCalendarView}.
 */
public interface OnDateSelectedListener {

    /**
     * @param widget   the calendar whose day changed
     * @param date     the day
     * @param selected true when the day became selected
     */
    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
