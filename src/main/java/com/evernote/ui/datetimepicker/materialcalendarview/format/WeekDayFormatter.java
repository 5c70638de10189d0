package com.evernote.ui.datetimepicker.materialcalendarview.format;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarUtils;

public interface WeekDayFormatter {

  /**
   * Shared default. It wraps a single calendar that format() mutates, so every caller using
   * DEFAULT writes to that same calendar.
   */
  WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());

  /**
   * Format day of week
   *
   * @param dayOfWeek a day of week like {@linkplain java.util.Calendar#MONDAY}
   * @return a short string of the week day
   */
  CharSequence format(int dayOfWeek);
}
