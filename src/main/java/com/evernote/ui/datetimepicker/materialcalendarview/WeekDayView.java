/*
 * A centred TextView showing one weekday's label. setDayOfWeek stores the day and renders it
 * through the current WeekDayFormatter, and changing the formatter re-renders the stored day.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.datetimepicker.materialcalendarview.format.WeekDayFormatter;
import com.evernote.util.SystemUtils;

import java.util.Calendar;

/**
 * Display week day
 */
@SuppressLint("ViewConstructor")
public class WeekDayView extends TextView {

  public int dayOfWeek;
  public WeekDayFormatter formatter = WeekDayFormatter.DEFAULT;

  public WeekDayView(Context context, int dayOfWeek) {
    super(context);
    setGravity(Gravity.CENTER);
    // setTextAlignment exists only from API 17, so older devices rely on gravity alone.
    if (SystemUtils.isJellyBeanMR1OrGreater()) {
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    setDayOfWeek(dayOfWeek);
  }

  public void setDayOfWeek(int day) {
    dayOfWeek = day;
    setText(formatter.format(dayOfWeek));
  }

  public void setWeekDayFormatter(WeekDayFormatter formatter) {
    // A null formatter falls back to DEFAULT, and the label is re-rendered at once with the new
    // formatter.
    this.formatter = formatter == null ? WeekDayFormatter.DEFAULT : formatter;
    setDayOfWeek(dayOfWeek);
  }

  public void setDayOfWeek(Calendar calendar) {
    // Takes the weekday from the Calendar and reuses the int overload.
    setDayOfWeek(CalendarUtils.getDayOfWeek(calendar));
  }
}
