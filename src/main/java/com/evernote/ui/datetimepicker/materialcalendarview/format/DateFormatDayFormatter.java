package com.evernote.ui.datetimepicker.materialcalendarview.format;

import androidx.annotation.NonNull;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats days using a date format
 */
public class DateFormatDayFormatter implements DayFormatter {

  /**
   * This instance is shared by every call to format, including through DayFormatter.DEFAULT.
   */
  @NonNull
  public final DateFormat dateFormat;

  /**
   * The format will just show day of month.
   */
  public DateFormatDayFormatter() {
    // The pattern "d" gives the day of month without padding, e.g. 7 rather than 07. The locale is
    // fixed when this is constructed.
    this(new SimpleDateFormat("d", Locale.getDefault()));
  }

  /**
   * @param dateFormat date format to use to format day of month
   */
  public DateFormatDayFormatter(@NonNull DateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }

  @NonNull
  @Override
  public String format(@NonNull CalendarDay day) {
    // The output depends only on the date and this format, not on the CalendarDay type itself.
    return dateFormat.format(day.getDate());
  }

}
