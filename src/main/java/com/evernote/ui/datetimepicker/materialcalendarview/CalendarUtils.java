package com.evernote.ui.datetimepicker.materialcalendarview;

import java.util.Calendar;

/**
 * Calendar helpers shared by the calendar views and formatters.
 */
public class CalendarUtils {

    /**
     * A new calendar of the default time zone and locale, set to now.
     */
    public static Calendar getInstance() {
        return Calendar.getInstance();
    }

    /**
     * @return the calendar's day of the week, e.g. {@link Calendar#MONDAY}.
     */
    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
