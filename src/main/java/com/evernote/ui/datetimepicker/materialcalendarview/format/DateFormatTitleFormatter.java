package com.evernote.ui.datetimepicker.materialcalendarview.format;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formatting a month title using a date string
 */
public class DateFormatTitleFormatter implements TitleFormatter {

  public final DateFormat dateFormat;

  /**
   * The format will be of the form 'month year', such as 'April 2007'.
   */
  public DateFormatTitleFormatter() {
    // The locale is fixed when this is constructed, so a later change to the default locale does
    // not affect this instance.
    this(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()));
  }

  /**
   * No null check is done here; a null dateFormat fails only when format is called.
   */
  public DateFormatTitleFormatter(DateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }

  @Override
  public CharSequence format(CalendarDay day) {
    // Only month and year appear with the default pattern, so any day within the month gives the
    // same title.
    return dateFormat.format(day.getDate());
  }
}
