/*
 * Hosts a date-time picker fragment and turns the user's choice into an activity result. onCreate
 * fills the starting date (epoch milliseconds, 0 when absent) and the neutral-button flag from the
 * launching intent. Saved state overrides them, and all of this happens before super.onCreate
 * runs. Afterwards it attaches a listener to the main fragment if that fragment is an
 * ENPickerDialogFragment. Picking a time, clearing or removing returns RESULT_OK with
 * EXTRA_RESULT_DATE and EXTRA_RESULT_ORIGINAL_DATE; a plain cancel returns RESULT_CANCELED.
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Activity to pick date and time (Activity Interface)
 */
public class DateTimePickerActivity extends EvernoteFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger("DateTimePickerActivity");

    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_SHOW_NEUTRAL_BUTTON = "EXTRA_SHOW_NEUTRAL_BUTTON";
    public static final String EXTRA_RESULT_DATE = "EXTRA_RESULT_DATE";
    public static final String EXTRA_RESULT_ORIGINAL_DATE = "EXTRA_RESULT_ORIGINAL_DATE";

    public static final String SI_ORIGINAL_DATE = "SI_ORIGINAL_DATE";
    public static final String SI_SHOW_NEUTRAL_BUTTON = "SI_SHOW_NEUTRAL_BUTTON";

    /**
     * Starting date in epoch milliseconds; any value of 0 or less means there is no existing date.
     */
    public long mDate;
    public boolean showNeutralButton;

    @Override
    public int getLayoutId() {
        return R.layout.date_time_picker_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public EvernoteFragment createFragment() {
        // A non-positive mDate becomes null, so the fragment treats the picker as a brand-new
        // reminder and starts at the same time tomorrow.
        return ENPickerDialogFragment.newInstance(mDate > 0 ? new Date(mDate): null,
                showNeutralButton);
    }

    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {

        mDate = 0;
        final Intent intent = getIntent();
        final Intent retData = new Intent();

        if (intent != null) {
            mDate = intent.getLongExtra(EXTRA_DATE, 0);
            showNeutralButton = intent.getBooleanExtra(EXTRA_SHOW_NEUTRAL_BUTTON, false);
        }

        if (savedInstanceState != null) {
            // The saved value wins over the intent, falling back to whatever the intent supplied.
            mDate = savedInstanceState.getLong(SI_ORIGINAL_DATE, mDate);
            // Unlike the date, this falls back to false rather than to the intent's value.
            showNeutralButton = savedInstanceState.getBoolean(SI_SHOW_NEUTRAL_BUTTON, false);
        }

        super.onCreate(savedInstanceState);

        // The listener is attached after super.onCreate, which is where mMainFragment becomes
        // available.
        if (mMainFragment != null && mMainFragment instanceof ENPickerDialogFragment) {
            final ENPickerDialogFragment f = (ENPickerDialogFragment) mMainFragment;
            f.setListener(new ENPickerDialogFragment.PickerListener() {
                @Override
                public void dateTimePicked(Calendar time) {
                    // Drops seconds and milliseconds so the result is a whole minute, e.g.
                    // 10:30:45.123 becomes 10:30:00.000.
                    time.set(Calendar.MILLISECOND, 0);
                    time.set(Calendar.SECOND, 0);
                    LOGGER.debug("got set time of: " + time.toString());
                    retData.putExtra(EXTRA_RESULT_DATE, time.getTimeInMillis());
                    // Returns the starting date too, so the caller can tell what was changed.
                    retData.putExtra(EXTRA_RESULT_ORIGINAL_DATE, mDate);
                    setResult(RESULT_OK, retData);
                    finish();
                }

                @Override
                public void clearPressed() {
                    LOGGER.debug("clear reminder date...");
                    retData.putExtra(EXTRA_RESULT_DATE, 0L);
                    retData.putExtra(EXTRA_RESULT_ORIGINAL_DATE, 0L);
                    setResult(RESULT_OK, retData);
                    finish();
                }

                @Override
                public void cancelPressed() {
                    // Matches the fragment's label logic: the negative button reads "Remove" when
                    // a date existed and no clear button is shown, so pressing it removes the date
                    // by returning 0 for both extras.
                    if (mDate > 0 && !showNeutralButton) {
                        LOGGER.debug("removing reminder date...");
                        retData.putExtra(EXTRA_RESULT_DATE, 0L);
                        retData.putExtra(EXTRA_RESULT_ORIGINAL_DATE, 0L);
                        setResult(RESULT_OK, retData);
                    } else {
                        LOGGER.debug("cancel pressed...");
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/datePicker");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting both values lets a recreated activity rebuild the fragment with the original
        // date and button set.
        outState.putLong(SI_ORIGINAL_DATE, mDate);
        outState.putBoolean(SI_SHOW_NEUTRAL_BUTTON, showNeutralButton);
    }

    @Override
    public String getGAName() {
        return "DateTimePickerActivity";
    }

}
