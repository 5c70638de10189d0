/*
 * Exercises the date/time picker's pure rules and one live page. The rules are the day shown in
 * each cell of the month grid, CalendarDay's Calendar-style month numbers, and a range index that
 * maps a day to its month page. The clock face rules turn a position into an hour and a point into
 * a position. The last test instantiates a month page and clicks one of its day cells.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The day and time rules of the date/time picker pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarRulesTest {

    /** May 2024 starts on a Wednesday: with Sunday first, 3 blank cells; with Monday first, 2. */
    @Test
    public void monthGridStartsOnTheWeekDayOfTheFirst() {
        CalendarDay may = CalendarDay.from(2024, Calendar.MAY, 17);
        // dayOfCell returns 0 for cells outside the month. With Sunday first, cells 0 to 2 are
        // blank and May 1 falls in cell 3. With Monday first, May 1 falls in cell 2.
        assertEquals(0, MaterialCalendarView.dayOfCell(may, Calendar.SUNDAY, 2));
        assertEquals(1, MaterialCalendarView.dayOfCell(may, Calendar.SUNDAY, 3));
        assertEquals(1, MaterialCalendarView.dayOfCell(may, Calendar.MONDAY, 2));
        // Cell 33 is 3 blanks plus 30 days, which makes it May 31. Cell 34 is past the month, so
        // it gives 0.
        assertEquals(31, MaterialCalendarView.dayOfCell(may, Calendar.SUNDAY, 33));
        assertEquals(0, MaterialCalendarView.dayOfCell(may, Calendar.SUNDAY, 34));
    }

    /** The picked day goes straight into Calendar.set: months are numbered as in Calendar. */
    @Test
    public void calendarDayKeepsCalendarMonthNumbering() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.FEBRUARY is 1, so from(calendar) must equal from(2021, 1, 28). The equality
        // also shows that the hour and minute are dropped.
        calendar.set(2021, Calendar.FEBRUARY, 28, 15, 30);
        CalendarDay day = CalendarDay.from(calendar);
        assertEquals(Calendar.FEBRUARY, day.getMonth());
        assertEquals(day, CalendarDay.from(2021, 1, 28));
        // The range runs from November 2020 to February 2021 with one page per month. The index of
        // January 9 points at January's page, and getItem returns that month's first day.
        DateRangeIndex index = new DateRangeIndex(CalendarDay.from(2020, Calendar.NOVEMBER, 5), day);
        assertEquals(CalendarDay.from(2021, Calendar.JANUARY, 1), index.getItem(index.indexOf(CalendarDay.from(2021, 0, 9))));
    }

    /** A 12-hour face keeps the half of the day; a 24-hour face's inner ring is 12-23. */
    @Test
    public void hourFaceGivesHourOfDay() {
        // Every call uses position 3. The expected 3 or 15 records which half of the day each
        // combination of the two flags and the last argument chooses.
        assertEquals(15, MaterialTimePickerView.hourFor(3, false, false, 13));
        assertEquals(3, MaterialTimePickerView.hourFor(3, true, false, 9));
        assertEquals(15, MaterialTimePickerView.hourFor(3, true, true, 9));
        assertEquals(3, MaterialTimePickerView.hourFor(3, false, true, 20));
        // straight right is a quarter of the circle: 3 o'clock, 15 minutes
        assertEquals(3, MaterialTimePickerView.positionFor(10f, 0f, 12));
        assertEquals(15, MaterialTimePickerView.positionFor(10f, 0f, 60));
        // Taking y as pointing down, as the 3 o'clock case implies, this point lies just left of
        // straight up. Its angle is almost a full turn, so it rounds to 60 of 60 and wraps to 0.
        assertEquals(0, MaterialTimePickerView.positionFor(-0.1f, -10f, 60));
    }

    /** Tapping a day of the shown month selects it and tells the date page. */
    @Test
    public void tappingADaySelectsItAndTellsTheListener() {
        MaterialCalendarView view = new MaterialCalendarView(RuntimeEnvironment.getApplication());
        Calendar may = Calendar.getInstance();
        may.set(2024, Calendar.MAY, 2);
        view.setCurrentDate(may);
        // The shown month and the selection are set before the listener is attached, so only the
        // later tap gets recorded.
        view.setDateSelected(may, true);
        final List<CalendarDay> picked = new ArrayList<>();
        view.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                picked.add(date);
            }
        });
        // Instantiating the current pager page directly gives access to its day cells without a
        // layout pass.
        MaterialCalendarView.MonthView page = (MaterialCalendarView.MonthView)
                view.mPager.getAdapter().instantiateItem(view.mPager, view.mPager.getCurrentItem());
        // The loop searches by text because the cell index of the 17th depends on the month's
        // first weekday.
        for (int i = 0; i < page.mCells.length; i++) {
            if ("17".contentEquals(page.mCells[i].getText())) {
                page.mCells[i].performClick();
            }
        }
        assertEquals(CalendarDay.from(2024, Calendar.MAY, 17), picked.get(0));
        // The tap also moves the selection from May 2, set above, to the 17th.
        assertEquals(picked.get(0), view.mSelectedDate);
        // The title names the shown month, formatted for the test's default locale.
        assertEquals("May 2024", view.mTitle.getText().toString());
    }
}
