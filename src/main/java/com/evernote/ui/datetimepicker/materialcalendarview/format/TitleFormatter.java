package com.evernote.ui.datetimepicker.materialcalendarview.format;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

/**
 * Implementations receive any day of the month and should return the same title for every day in
 * it.
 */
public interface TitleFormatter {

  /**
   * Format a given date to a string that will be displayed as a calendar title
   *
   * @param day any day representing the month
   * @return text for title
   */
  CharSequence format(CalendarDay day);

}
