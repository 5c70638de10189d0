package com.evernote.ui.datetimepicker.materialcalendarview.format;

import androidx.annotation.NonNull;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Format week days using a Calendar class
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

  /**
   * format() changes the day of week on this calendar on every call, so the calendar is shared
   * mutable state.
   */
  @NonNull
  public final Calendar calendar;

  /**
   * The {@link Calendar} from {@link CalendarUtils#getInstance()} will be used.
   */
  public CalendarWeekDayFormatter() {
    this(CalendarUtils.getInstance());
  }

  /**
   * @param calendar week day names will be taken from this instance
   */
  public CalendarWeekDayFormatter(@NonNull Calendar calendar) {
    this.calendar = calendar;
  }

  @Override
  public CharSequence format(int dayOfWeek) {
    // Only DAY_OF_WEEK is changed. The other fields stay as they are, so the display name depends
    // only on dayOfWeek.
    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    // The locale is read on each call, so a change to the default locale shows up in the names at
    // once.
    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
  }

}
