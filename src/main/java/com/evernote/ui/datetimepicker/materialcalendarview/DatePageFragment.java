/*
 * Shows the date page of a date-and-time picker: a month calendar plus header views for the date,
 * year and time of a Calendar owned by the caller. The owner hands in its Calendar and a listener
 * through setOwner. Tapping a day writes the year, month and day into that same object and
 * notifies the listener. Tapping the time header asks the listener to switch to the time page.
 * setOwner and onCreateView may run in either order, because both refresh the views and nothing is
 * drawn until both have run.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

import java.util.Calendar;

public class DatePageFragment extends EvernoteFragment {
    public static final Logger LOGGER = Logger.getLogger("DatePageFragment");

    public static final String GA_NAME = "ENPickerDialogFragment";

    /**
     * The owner's calendar, kept by reference and changed in place when a day is picked; it is
     * null until setOwner is called.
     */
    public Calendar mCurrentCalendar = null;
    public boolean mInitialized;

    public OnDateChangeListener mChangeListener;

    public View mRootView;
    public MaterialCalendarView mDatePickerView;
    public TextView mDateHeaderDateView;
    public TextView mDateHeaderYearView;
    public TextView mDateHeaderTimeView;

    /**
     * True only after setOwner has supplied a calendar and onCreateView has bound the views. Every
     * update method checks this, so calls that arrive before either step do nothing.
     */
    public final boolean isInitialized() {
        return mCurrentCalendar != null && mInitialized;
    }

    public interface OnDateChangeListener {
        void switchToTimeChangeRequest();

        void onDateChanged();
    }

    @Override
    public String getFragmentName() {
        return "DatePageFragment";
    }

    @Override
    public int getDialogId() {
        return 5025;
    }

    /**
     * Refreshes the page after the owner changed the calendar itself. Only a date change moves the
     * picker's selection and current date; the headers are redrawn for whichever parts changed.
     */
    public void onCalendarUpdatedExternally(boolean dateUpdated, boolean timeUpdated) {
        if (isInitialized()) {
            if (dateUpdated) {
                mDatePickerView.setDateSelected(mCurrentCalendar, true);
                mDatePickerView.setCurrentDate(mCurrentCalendar);
            }
            updateNonPickerViews(dateUpdated, timeUpdated);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setRetainInstance(false);

        mRootView = inflater.inflate(R.layout.date_page_layout, container, false);

        mDatePickerView = mRootView.findViewById(R.id.calendarView);
        mDateHeaderDateView = mRootView.findViewById(R.id.date_header_date);
        mDateHeaderYearView = mRootView.findViewById(R.id.date_header_year);
        mDateHeaderTimeView = mRootView.findViewById(R.id.date_header_time);

        mDatePickerView.setSelectionColor(mActivity.getResources().getColor(R.color.new_evernote_green));
        mDatePickerView.setArrowColor(ContextExtensionsKt.getThemeColor(mActivity,
                com.obnevio.album.R.attr.typePrimary));
        mDatePickerView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay calendarDay, boolean b) {
                updateCurrentCalendar(calendarDay);
            }
        });
        // Set before the refresh below so that, if setOwner already ran, isInitialized passes and
        // the views are filled at once.
        mInitialized = true;

        mDateHeaderTimeView.setOnClickListener(view -> {
            if (mChangeListener != null) {
                mChangeListener.switchToTimeChangeRequest();
            }
        });

        // Fills the picker and all headers from the calendar. If setOwner has not run yet this
        // does nothing, and setOwner performs the same refresh later.
        onCalendarUpdatedExternally(true, true);

        return mRootView;
    }

    public void setOwner(Calendar calendar, OnDateChangeListener listener) {
        mCurrentCalendar = calendar;
        mChangeListener = listener;
        onCalendarUpdatedExternally(true, true);
    }

    public void updateCurrentCalendar(CalendarDay calendarDay) {
        if (isInitialized()) {
            // Only year, month and day are set, so the time of day already held in the calendar is
            // kept for the time page.
            mCurrentCalendar.set(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay());
            // Only the date headers are redrawn because the time is unchanged, and the listener is
            // told after the headers already match.
            updateNonPickerViews(true, false);
            if (mChangeListener != null) {
                mChangeListener.onDateChanged();
            }
        }
    }

    public final void updateNonPickerViews(boolean updateDateViews, boolean updateTimeViews) {
        if (isInitialized()) {
            if (updateDateViews) {
                mDateHeaderYearView.setText(Integer.toString(mCurrentCalendar.get(Calendar.YEAR)));
                // The year has its own view, so this line leaves it out and shows the abbreviated
                // weekday, month and day.
                mDateHeaderDateView.setText(DateUtils.formatDateTime(mActivity, mCurrentCalendar.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));

            }
            if (updateTimeViews) {
                // FORMAT_SHOW_TIME follows the device's 12- or 24-hour setting.
                mDateHeaderTimeView.setText(DateUtils.formatDateTime(mActivity, mCurrentCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
            }
        }
    }

}
