package com.evernote.ui.datetimepicker.materialcalendarview.format;

import androidx.annotation.NonNull;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

public interface DayFormatter {

  /**
   * Shared default. It is created once, when this interface is first initialized, so its locale is
   * fixed at that point.
   */
  DayFormatter DEFAULT = new DateFormatDayFormatter();

  /**
   * Format a given day of month
   *
   * @param day representing a day of the month
   * @return String of day of month
   */
  @NonNull
  String format(@NonNull CalendarDay day);

}
