/*
 * Shows and edits the time held in a caller's Calendar. The view has a header with the date,
 * hours, minutes and AM/PM marker above a MaterialTimePickerView, plus AM and PM buttons in
 * 12-hour mode. The owner passes in the Calendar and a listener through setOwner. Picker
 * selections and AM/PM taps write into that Calendar, refresh the header through
 * updateNonPickerViews and call onTimeChanged. Changes made elsewhere come back through
 * onCalendarUpdatedExternally. isInitialized gates every update, so nothing happens until both
 * onCreateView and setOwner have run; either may come first, since each ends with a full sync.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.everconnection.R;

import java.util.Calendar;

public class TimePageFragment extends EvernoteFragment {

    public static final Logger LOGGER = Logger.getLogger("DatePageFragment");
    public static final String GA_NAME = "ENPickerDialogFragment";
    /**
     * Belongs to whoever called setOwner and is changed in place, so the owner sees every edit. It
     * is null until then, which keeps isInitialized false.
     */
    public Calendar mCurrentCalendar = null;
    public OnTimeChangeListener mChangeListener;

    public View mRootView;

    public TextView mTimeHeaderDateView;
    public TextView mHoursView;
    public TextView mMinutesView;
    public TextView mAmView;
    public TextView mPmView;
    public TextView mAmButton;
    public TextView mPmButton;
    public MaterialTimePickerView mTimePickerView;
    /**
     * Read from the device setting on each onCreateView. It decides whether the header shows
     * HOUR_OF_DAY or a 1-12 hour, and whether the AM/PM controls are hidden.
     */
    public boolean mIs24HourFormat;
    public boolean mInitialized;

    public interface OnTimeChangeListener {
        void switchToDateChangeRequest();
        void onTimeChanged();
    }

    /**
     * True only once the views exist and a Calendar has been supplied. Every method that touches
     * views or the Calendar checks this first.
     */
    public final boolean isInitialized() {
        return (mCurrentCalendar != null) && mInitialized;
    }

    /**
     * Re-syncs the UI from the Calendar after another component changed it. The picker is
     * reinitialized only when the time changed, then the header is refreshed for whichever parts
     * changed.
     */
    public void onCalendarUpdatedExternally(boolean isDateChanged, boolean isTimeChanged) {
        if (isInitialized()) {
            if (isTimeChanged) {
                mTimePickerView.initialize(mCurrentCalendar.get(Calendar.HOUR_OF_DAY),
                        mCurrentCalendar.get(Calendar.MINUTE), mIs24HourFormat);
                // AM_PM is 0 for AM and 1 for PM, so this maps it straight onto the picker's 0/1
                // index.
                mTimePickerView.setAmOrPm(mCurrentCalendar.get(Calendar.AM_PM) == 0 ? 0 : 1);
            }
            updateNonPickerViews(isDateChanged, isTimeChanged);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setRetainInstance(false);

        mIs24HourFormat = DateFormat.is24HourFormat(mActivity);
        mRootView = inflater.inflate(R.layout.time_page_layout, container, false);
        mTimePickerView = (MaterialTimePickerView)mRootView.findViewById(R.id.timePickerView);
        mTimeHeaderDateView = (TextView)mRootView.findViewById(R.id.time_header_date);
        mHoursView = (TextView)mRootView.findViewById(R.id.time_header_hours);
        mMinutesView = (TextView)mRootView.findViewById(R.id.time_header_minutes);
        mAmView = (TextView)mRootView.findViewById(R.id.time_header_am);
        mPmView = (TextView)mRootView.findViewById(R.id.time_header_pm);
        mAmButton = (TextView)mRootView.findViewById(R.id.am_button);
        mPmButton = (TextView)mRootView.findViewById(R.id.pm_button);

        if (mIs24HourFormat) {
            //
            // Hide AM/PM text views, AM button and PM button.
            //
            mRootView.findViewById(R.id.time_header_am_pm).setVisibility(View.INVISIBLE);
            mAmButton.setVisibility(View.INVISIBLE);
            mPmButton.setVisibility(View.INVISIBLE);
        }

        mAmView.setText(DateUtils.getAMPMString(Calendar.AM));
        mPmView.setText(DateUtils.getAMPMString(Calendar.PM));
        mAmButton.setText(DateUtils.getAMPMString(Calendar.AM));
        mPmButton.setText(DateUtils.getAMPMString(Calendar.PM));

        //
        // TimeHeader
        //
        mTimeHeaderDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeListener != null) {
                    mChangeListener.switchToDateChangeRequest();
                }
            }
        });
        mRootView.findViewById(R.id.time_header_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches the picker between the hour and minute dials. The Calendar is
                // unchanged, so just the header alpha needs refreshing and no listener is called.
                mTimePickerView.toggleCurrentItemShowing(true);
                updateNonPickerViews(false, true);
            }
        });
        mRootView.findViewById(R.id.time_header_am_pm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePickerView.toggleAmOrPm();
                // The picker's hour after the toggle is stored as HOUR_OF_DAY, so the Calendar
                // follows the new half of the day.
                mCurrentCalendar.set(Calendar.HOUR_OF_DAY, mTimePickerView.getCurrentHour());
                updateNonPickerViews(false, true);
                if (mChangeListener != null) {
                    mChangeListener.onTimeChanged();
                }
            }
        });

        //
        // Am/Pm buttons
        //
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons share this listener, and the activated state marks the current half
                // of the day. Tapping the active button leaves the picker alone, while tapping the
                // other flips it; for example, tapping PM while AM is active toggles to PM.
                if (!view.isActivated()) {
                    mTimePickerView.toggleAmOrPm();
                }
                // Runs even when nothing was toggled, so onTimeChanged still fires for a tap on
                // the active button.
                mCurrentCalendar.set(Calendar.HOUR_OF_DAY, mTimePickerView.getCurrentHour());
                updateNonPickerViews(false, true);
                if (mChangeListener != null) {
                    mChangeListener.onTimeChanged();
                }
            }
        };
        mAmButton.setOnClickListener(listener);
        mPmButton.setOnClickListener(listener);

        //
        // Picker: connect listener.
        //
        mTimePickerView.setOnValueSelectedListener(new MaterialTimePickerView.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance) {
                // 0 is the hour picker, 1 the minute picker
                switch (pickerIndex) {
                    case 0:
                        // -1 tells updateCurrentCalendar to leave that field untouched.
                        updateCurrentCalendar(newValue, -1);
                        break;
                    case 1:
                        updateCurrentCalendar(-1, newValue);
                        break;
                    default:
                        break;
                }
            }
        });

        //
        // Init views
        //
        mInitialized = true;
        onCalendarUpdatedExternally(true, true);

        //
        // View lay-outing
        //
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                final int w = mTimePickerView.getWidth();
                final int h = mTimePickerView.getHeight();
                final int bw = mAmButton.getWidth();
                // Skips layout passes before the picker and button have been measured.
                if ((w > 50) && (h > 50) && (bw > 0)) {

                    // Scales each button so its width becomes 4/34 of the picker width. For
                    // example, a 340 px picker and a 20 px button give 340*4/34/20 = 2.0, so the
                    // button is drawn 40 px wide.
                    float scale = (float)w * 4.0f / 34.0f / (float)bw;

                    mAmButton.setScaleX(scale);
                    mAmButton.setScaleY(scale);
                    // Scaling keeps the view's centre, so the offset bw*scale/2 - bw/2 makes the
                    // scaled button's left edge meet the picker's left edge. The y offset puts its
                    // bottom on the picker's bottom, treating the button as square.
                    mAmButton.setX(mTimePickerView.getX() + ((float) bw) * scale / 2.0f - (float) (bw / 2));
                    mAmButton.setY(mTimePickerView.getY() + (float) h - ((float) bw) * scale / 2.0f - (float) (bw / 2));

                    mPmButton.setScaleX(scale);
                    mPmButton.setScaleY(scale);
                    // Same placement, mirrored to the picker's bottom-right corner.
                    mPmButton.setX(mTimePickerView.getX() + (float) w - ((float) bw) * scale / 2.0f - (float) (bw / 2));
                    mPmButton.setY(mTimePickerView.getY() + (float) h - ((float) bw) * scale / 2.0f - (float) (bw / 2));
                }
            }
        });

        return mRootView;
    }

    //-----------------------------------------------------------------------------------------------
    // Exposed APIs
    //-----------------------------------------------------------------------------------------------

    public void setOwner(Calendar calendar, OnTimeChangeListener listener) {

        // May run before or after onCreateView; the sync below does nothing until both have
        // happened.
        mCurrentCalendar = calendar;
        mChangeListener = listener;
        onCalendarUpdatedExternally(true, true);
    }

    //-----------------------------------------------------------------------------------------------
    // Utilities
    //-----------------------------------------------------------------------------------------------

    public void updateCurrentCalendar(int hour, int minutes) {

        // A negative argument means keep that field. The header refresh and onTimeChanged happen
        // only if at least one field was set.
        if (isInitialized()) {

            boolean changed = false;
            if (hour >= 0) {
                mCurrentCalendar.set(Calendar.HOUR_OF_DAY, hour);
                changed = true;
            }
            if (minutes >= 0) {
                mCurrentCalendar.set(Calendar.MINUTE, minutes);
                changed = true;
            }
            if (changed) {
                updateNonPickerViews(false, true);
                if (mChangeListener != null) {
                    mChangeListener.onTimeChanged();
                }
            }
        }
    }

    /**
     * Refreshes the header text and AM/PM state from the Calendar without touching the picker
     * dial.
     */
    public void updateNonPickerViews(boolean updateDate, boolean updateTime) {

        if (isInitialized()) {

            if (updateDate) {
                // Uses the default date style for the default locale.
                mTimeHeaderDateView.setText(java.text.DateFormat.getDateInstance().format(mCurrentCalendar.getTime()));
            }

            if (updateTime) {

                // HOUR gives 0-11 in 12-hour mode, and 0 is shown as 12 below; for example, 00:30
                // displays as 12:30 with AM visible.
                int hour = mCurrentCalendar.get(mIs24HourFormat ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
                if (!mIs24HourFormat) {
                    final int amOrPm = mCurrentCalendar.get(Calendar.AM_PM);
                    mAmView.setVisibility(amOrPm == Calendar.AM ? View.VISIBLE : View.INVISIBLE);
                    mPmView.setVisibility(amOrPm == Calendar.PM ? View.VISIBLE : View.INVISIBLE);

                    // The activated state is what the shared AM/PM button listener reads to decide
                    // whether to toggle.
                    mAmButton.setActivated(amOrPm == Calendar.AM);
                    mPmButton.setActivated(amOrPm == Calendar.PM);

                    hour = hour == 0 ? 12 : hour;
                }
                mHoursView.setText(Integer.toString(hour));
                mMinutesView.setText(String.format("%02d", mCurrentCalendar.get(Calendar.MINUTE)));

                // Current item 0 is the hour dial. The field that is not being edited is dimmed to
                // 75% alpha.
                final boolean isHourActive = mTimePickerView.getCurrentItemShowing() == 0;
                mHoursView.setAlpha(isHourActive ? 1.0f : 0.75f);
                mMinutesView.setAlpha(isHourActive ? 0.75f : 1.0f);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------
    // EvernoteFragment
    //-----------------------------------------------------------------------------------------------

    @Override
    public int getDialogId() {
        return 5100;
    }

    @Override
    public String getFragmentName() {
        return "TimePageFragment";
    }
}
