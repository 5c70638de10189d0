/*
 * A fragment with a two-page pager (a date page and a time page) that both edit one shared
 * Calendar, plus positive, negative and neutral buttons that report to a PickerListener.
 * newInstance packs the starting date and flags into the arguments, and onCreateView reads them
 * back. It wires each page, as the adapter instantiates it, so that a change on one page refreshes
 * the other. The host must call setListener; button clicks are ignored while no listener is set.
 * onSaveInstanceState writes the edited calendar back into the arguments, so a recreated fragment
 * resumes from it.
 */
package com.evernote.ui.datetimepicker;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.astuetz.PagerSlidingTabStrip;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DateTimePagerAdapter;
import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;
import com.obnevio.everconnection.R;

import java.util.Calendar;
import java.util.Date;

public class ENPickerDialogFragment extends EvernoteFragment {

    public static final String EXTRA_ORIGINAL_DATE = "EXTRA_ORIGINAL_DATE";
    public static final String EXTRA_SHOW_NEUTRAL_BUTTON = "EXTRA_SHOW_NEUTRAL_BUTTON";
    public static final String EXTRA_IS_BRAND_NEW_REMINDER = "EXTRA_IS_BRAND_NEW_REMINDER";
    public static final String EXTRA_LAST_DATE = "EXTRA_LAST_DATE";

    public static final String GA_NAME = "ENPickerDialogFragment";

    public static final Logger LOGGER = Logger.getLogger(GA_NAME);
    public View mRootView;
    public PickerListener mListener;
    public Calendar mCurrentCalendar;
    public PagerSlidingTabStrip mTabPageIndicator;
    public TimePageFragment mTimePageFragment;
    public DatePageFragment mDatePageFragment;
    public Date mReminderDialogDate;
    public boolean mBrandNewReminder;
    public boolean mIsAddReminder;
    public boolean showNeutralButton;

    /**
     * With no date, the calendar starts at the current time one day ahead, e.g. 14:05 today
     * becomes 14:05 tomorrow.
     */
    public static ENPickerDialogFragment newInstance(Date date, boolean showNeutralButton) {
        Calendar someCalendar = Calendar.getInstance();
        if (date != null) {
            someCalendar.setTime(date);
        } else {
            someCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Bundle args = new Bundle();
        // Only one of these two keys is written. EXTRA_ORIGINAL_DATE marks an existing date, which
        // later turns the negative button into "Remove"; EXTRA_IS_BRAND_NEW_REMINDER marks a new
        // one.
        if (date != null) {
            args.putSerializable(EXTRA_ORIGINAL_DATE, someCalendar);
        } else {
            args.putSerializable(EXTRA_IS_BRAND_NEW_REMINDER, true);
        }
        args.putSerializable(EXTRA_LAST_DATE, someCalendar);
        // Stored as a Serializable Boolean; onCreateView reads it back with a cast from
        // getSerializable.
        args.putSerializable(EXTRA_SHOW_NEUTRAL_BUTTON, showNeutralButton);

        ENPickerDialogFragment fragment = new ENPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.date_picker_dialog_layout, null);

        mTabPageIndicator = (PagerSlidingTabStrip) mRootView.findViewById(R.id.page_indicator);

        boolean showRemoveButton = false;
        Bundle args = getArguments();
        if (args != null) {
            if (args.getSerializable(EXTRA_ORIGINAL_DATE) != null) {
                showRemoveButton = true;
            }
            if (args.getSerializable(EXTRA_LAST_DATE) != null) {
                // mCurrentCalendar is the single Calendar that both pages edit and that the
                // positive button hands to the listener.
                mCurrentCalendar = (Calendar) args.getSerializable(EXTRA_LAST_DATE);
            }
            mBrandNewReminder = args.getBoolean(EXTRA_IS_BRAND_NEW_REMINDER);
            // An add (as opposed to an edit) is any picker opened without an original date.
            mIsAddReminder = !showRemoveButton;
            showNeutralButton = (Boolean) args.getSerializable(EXTRA_SHOW_NEUTRAL_BUTTON);
        }

        final CustomViewPager vp = (CustomViewPager) mRootView.findViewById(R.id.date_time_view_pager);

        final DateTimePagerAdapter adapter = new DateTimePagerAdapter(getFragmentManager());

        adapter.setItemLifeCycleCallback(new EvernoteFragmentPagerAdapter.ItemLifeCycleCallback() {
            @Override
            public void itemInstantiated(final int position, Fragment fragment) {
                // Type 0 is the date page and type 1 the time page. Each page's listener notifies
                // the other page, so an edit on one side shows up on the other.
                switch (adapter.getFragmentType(position)) {
                    case 1: { // time page
                        mTimePageFragment = (TimePageFragment) fragment;
                        // The shared calendar is handed to the page, so both pages change the same
                        // object rather than copies.
                        mTimePageFragment.setOwner(mCurrentCalendar, new TimePageFragment.OnTimeChangeListener() {
                            @Override
                            public void onTimeChanged() {
                                mDatePageFragment.onCalendarUpdatedExternally(false, true);
                            }

                            @Override
                            public void switchToDateChangeRequest() {
                                // Positions come from the adapter's type mapping rather than fixed
                                // indexes.
                                vp.setCurrentItem(adapter.getPositionFromType(0));
                            }
                        });
                        break;
                    }
                    case 0: { // date page
                        mDatePageFragment = (DatePageFragment) fragment;
                        mDatePageFragment.setOwner(mCurrentCalendar, new DatePageFragment.OnDateChangeListener() {
                            @Override
                            public void onDateChanged() {
                                mTimePageFragment.onCalendarUpdatedExternally(true, false);
                            }

                            @Override
                            public void switchToTimeChangeRequest() {
                                vp.setCurrentItem(adapter.getPositionFromType(1));
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void allItemsInstantiated() {

            }

            @Override
            public void allItemsCreated() {

            }
        });


        vp.setAdapter(adapter);
        // With swiping off, the page changes only through the tab strip and the pages' switch
        // requests.
        vp.setEnabledSwipe(false);
        mTabPageIndicator.setViewPager(vp);

        final Button positiveButton = (Button) mRootView.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the shared calendar itself, so any change the listener makes (such as
                    // zeroing seconds) affects this fragment's state.
                    mListener.dateTimePicked(mCurrentCalendar);
                }
            }
        });
        final View parentView = (View) positiveButton.getParent();
        // Posted so the hit rect is read after layout; the touch area grows by 20 raw pixels
        // above, below and to the right.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                positiveButton.getHitRect(r);
                r.top = r.top - 20;
                r.bottom = r.bottom + 20;
                r.right = r.right + 20;
                parentView.setTouchDelegate(new TouchDelegate(r, positiveButton));
            }
        });

        final Button negativeButton = (Button) mRootView.findViewById(R.id.negative_button);
        // "Remove" is shown only for an existing date with no neutral button; otherwise the button
        // reads "Cancel".
        negativeButton.setText(showRemoveButton && !showNeutralButton ? R.string.remove : R.string.cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.cancelPressed();
                }
            }
        });
        final View negativeParent = (View) negativeButton.getParent();
        negativeParent.post(new Runnable() {
            @Override
            public void run() {
                // Same enlargement as the positive button, but extended to the left instead of the
                // right.
                Rect r = new Rect();
                negativeButton.getHitRect(r);
                r.top = r.top - 20;
                r.bottom = r.bottom + 20;
                r.left = r.left - 20;
                negativeParent.setTouchDelegate(new TouchDelegate(r, negativeButton));
            }
        });

        final Button neutralButton = (Button) mRootView.findViewById(R.id.neutral_button);
        // The neutral button (clear) is removed from the layout entirely unless it was requested.
        neutralButton.setVisibility(showNeutralButton ? View.VISIBLE : View.GONE);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clearPressed();
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes into the arguments rather than outState because onCreateView reads
        // EXTRA_LAST_DATE from the arguments; this makes recreation restore the edited value.
        Bundle args = getArguments();
        Calendar currentTime = mCurrentCalendar;
        if (args != null) {
            args.putSerializable(EXTRA_LAST_DATE, currentTime);
            args.putSerializable(EXTRA_IS_BRAND_NEW_REMINDER, mBrandNewReminder);
        }

        super.onSaveInstanceState(outState);
    }

    public void setListener(PickerListener listener) {
        mListener = listener;
    }

    @Override
    public String getFragmentName() {
        return GA_NAME;
    }

    @Override
    public int getDialogId() {
        return 2250;
    }

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    /**
     * Callbacks from the three buttons: positive delivers the shared calendar, neutral is clear,
     * and negative is cancel or remove.
     */
    public interface PickerListener {
        void dateTimePicked(Calendar time);

        void clearPressed();

        void cancelPressed();
    }

}
