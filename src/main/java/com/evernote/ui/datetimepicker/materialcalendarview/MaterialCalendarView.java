/*
 * Shows one month per page of a ViewPager, with a top bar (arrows and a month title) and a row of
 * week-day names above it. Pager positions map to months through mRangeIndex, and updateTopBar
 * keeps the title and arrows in step with the current position. Selection state (mSelectedDate,
 * mSelectionColor) is shared by every month page: each change calls refreshMonths, which rebinds
 * the pages now alive in mMonthViews, while pages created later bind themselves when built. Taps
 * go through onDayClicked, which also tells the listener; setDateSelected changes the selection
 * silently.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.ui.datetimepicker.materialcalendarview.format.DateFormatTitleFormatter;
import com.evernote.ui.datetimepicker.materialcalendarview.format.DayFormatter;
import com.evernote.ui.datetimepicker.materialcalendarview.format.TitleFormatter;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar for picking one day: a title with arrows to the previous and next month, the
 * names of the week days and a pager of month grids. Tapping a day selects it and tells the
 * {@link OnDateSelectedListener}.
 */
public class MaterialCalendarView extends LinearLayout {

    /** Rows of a month grid: enough for a 31-day month starting on the last day of a week. */
    public static final int ROWS = 6;
    /**
     * Used as the modulus when ordering the week-day columns and when counting the blank cells
     * before a month's first day.
     */
    public static final int DAYS_IN_WEEK = 7;
    /** Months reachable before and after the current one, in years. */
    public static final int YEARS_RANGE = 100;
    /**
     * One tile sets the arrow buttons' size, the week-day row's height and the height of each grid
     * row.
     */
    public static final int TILE_SIZE_DP = 40;

    /**
     * Both arrows are enabled or disabled by updateTopBar, depending on the pager position.
     */
    public final DirectionButton mPreviousButton;
    public final DirectionButton mNextButton;
    public final TextView mTitle;
    public final MonthPager mPager;
    /**
     * Converts between pager positions and months; it spans January 1, YEARS_RANGE years before
     * today's year, to December 31, YEARS_RANGE years after.
     */
    public final DateRangeIndex mRangeIndex;
    /**
     * Taken from the default calendar at construction; it sets the first column of both the
     * week-day row and every month grid.
     */
    public final int mFirstDayOfWeek;
    public final TitleFormatter mTitleFormatter = new DateFormatTitleFormatter();
    /**
     * Holds only the pages the adapter has instantiated and not yet destroyed, so refreshMonths
     * never rebinds detached pages.
     */
    public final List<MonthView> mMonthViews = new ArrayList<>();
    /**
     * Captured once at construction; bind compares each cell's day against it to pick the bold
     * face.
     */
    public final CalendarDay mToday;

    /**
     * null when no day is selected; at most one day is selected at a time.
     */
    public CalendarDay mSelectedDate;
    public int mSelectionColor = Color.GRAY;
    /**
     * Called only from onDayClicked, never from setDateSelected.
     */
    public OnDateSelectedListener mListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar now = CalendarUtils.getInstance();
        mToday = CalendarDay.from(now);
        mFirstDayOfWeek = now.getFirstDayOfWeek();
        mRangeIndex = new DateRangeIndex(CalendarDay.from(mToday.getYear() - YEARS_RANGE, Calendar.JANUARY, 1),
                CalendarDay.from(mToday.getYear() + YEARS_RANGE, Calendar.DECEMBER, 31));
        int tileSize = dp(TILE_SIZE_DP);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        mPreviousButton = new DirectionButton(context);
        mPreviousButton.setImageResource(R.drawable.redesign_vd_arrow_right);
        // The same right arrow is mirrored horizontally so that it points left.
        mPreviousButton.setScaleX(-1f);
        mNextButton = new DirectionButton(context);
        mNextButton.setImageResource(R.drawable.redesign_vd_arrow_right);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        topBar.addView(mPreviousButton, new LayoutParams(tileSize, tileSize));
        // Zero width with weight 1 lets the title fill the space between the two tile-sized
        // buttons.
        topBar.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        topBar.addView(mNextButton, new LayoutParams(tileSize, tileSize));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Calendar numbers week days from 1 (Sunday) to 7 (Saturday). With Monday (2) first, i
            // = 0 gives (1 + 0) % 7 + 1 = 2, Monday, and i = 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            int dayOfWeek = (mFirstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1;
            weekDays.addView(new WeekDayView(context, dayOfWeek), new LayoutParams(0, tileSize, 1f));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPager = new MonthPager(context);
        mPager.setAdapter(new MonthAdapter());
        // Covers swipes as well as arrow taps, because both change the selected page.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTopBar();
            }
        });
        // Six tile rows tall; each MonthView row takes an equal share, so a row is one tile high.
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, tileSize * ROWS));

        mPreviousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        });
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });
        // Opens on today's month without animation, and updates the top bar directly so it matches
        // that first page.
        mPager.setCurrentItem(mRangeIndex.indexOf(mToday), false);
        updateTopBar();
    }

    /**
     * Truncates the scaled value, e.g. 40 dp at density 1.5 gives 60 px.
     */
    public int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The title names the month at the current position, and each arrow is disabled at its end of
     * the range.
     */
    public final void updateTopBar() {
        int position = mPager.getCurrentItem();
        mTitle.setText(mTitleFormatter.format(mRangeIndex.getItem(position)));
        mPreviousButton.setEnabled(position > 0);
        mNextButton.setEnabled(position < mRangeIndex.getCount() - 1);
    }

    /**
     * The day of the month shown in a cell of a month grid, or 0 for a cell before the first or
     * after the last day of the month.
     *
     * @param month          any day of the month shown
     * @param firstDayOfWeek the week day of the first column, e.g. {@link Calendar#MONDAY}
     * @param cell           0 for the top left cell, row by row
     */
    public static int dayOfCell(CalendarDay month, int firstDayOfWeek, int cell) {
        Calendar calendar = CalendarDay.from(month.getYear(), month.getMonth(), 1).getCalendar();
        // Counts the blank cells before the 1st. If the 1st is a Wednesday (4) and Monday (2)
        // comes first, offset = (4 - 2 + 7) % 7 = 2, so cell 2 shows day 1. Adding DAYS_IN_WEEK
        // keeps the value non-negative when the 1st is a Sunday (1) and Monday comes first: (1 - 2
        // + 7) % 7 = 6.
        int offset = (CalendarUtils.getDayOfWeek(calendar) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        int day = cell - offset + 1;
        // getActualMaximum gives the real month length (29 for a leap February), so for a 31-day
        // month with offset 2, cell 41 gives 40 and maps to 0.
        return day >= 1 && day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
    }

    /**
     * Selects (or unselects) the calendar's day without telling the listener; only one day is
     * selected at a time.
     */
    public void setDateSelected(Calendar calendar, boolean selected) {
        // The time of day is dropped, so the comparisons below match on year, month and day only.
        CalendarDay day = CalendarDay.from(calendar);
        if (selected) {
            mSelectedDate = day;
        } else if (day.equals(mSelectedDate)) {
            mSelectedDate = null;
        }
        refreshMonths();
    }

    /**
     * Shows the month of the calendar's day.
     */
    public void setCurrentDate(Calendar calendar) {
        int position = mRangeIndex.indexOf(CalendarDay.from(calendar));
        // A day outside the pager's range is ignored and the month shown stays the same.
        if (position >= 0 && position < mRangeIndex.getCount()) {
            mPager.setCurrentItem(position, false);
            updateTopBar();
        }
    }

    public void setSelectionColor(int color) {
        mSelectionColor = color;
        // Rebinding redraws the selection circle in the new color.
        refreshMonths();
    }

    public void setArrowColor(int color) {
        mPreviousButton.setColor(color);
        mNextButton.setColor(color);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    public void onDayClicked(CalendarDay day) {
        // Tapping the day that is already selected neither rebinds nor notifies again.
        if (day.equals(mSelectedDate)) {
            return;
        }
        mSelectedDate = day;
        refreshMonths();
        if (mListener != null) {
            // Always reports the day as selected; a tap never unselects.
            mListener.onDateSelected(this, day, true);
        }
    }

    public final void refreshMonths() {
        for (MonthView monthView : mMonthViews) {
            monthView.bind();
        }
    }

    /**
     * Pages of the pager: one {@link MonthView} per month of the range.
     */
    public class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mRangeIndex.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is registered in mMonthViews so that later selection changes reach it.
            MonthView monthView = new MonthView(container.getContext(), mRangeIndex.getItem(position));
            container.addView(monthView);
            mMonthViews.add(monthView);
            return monthView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            // Taken out of mMonthViews so that refreshMonths stops rebinding it.
            mMonthViews.remove(object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object returned by instantiateItem is the view itself.
            return view == object;
        }
    }

    /**
     * The grid of one month: {@link #ROWS} rows of {@link #DAYS_IN_WEEK} day cells.
     */
    public class MonthView extends LinearLayout {

        public final CalendarDay mMonth;
        /**
         * Indexed row * DAYS_IN_WEEK + column, which is the cell numbering dayOfCell expects.
         */
        public final TextView[] mCells = new TextView[ROWS * DAYS_IN_WEEK];

        public MonthView(Context context, CalendarDay month) {
            super(context);
            mMonth = month;
            setOrientation(VERTICAL);
            for (int row = 0; row < ROWS; row++) {
                LinearLayout rowView = new LinearLayout(context);
                for (int column = 0; column < DAYS_IN_WEEK; column++) {
                    TextView cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    mCells[row * DAYS_IN_WEEK + column] = cell;
                    rowView.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
                }
                addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            // Binding at creation shows the current selection on a page built after that selection
            // changed.
            bind();
        }

        public final void bind() {
            for (int i = 0; i < mCells.length; i++) {
                TextView cell = mCells[i];
                int dayOfMonth = dayOfCell(mMonth, mFirstDayOfWeek, i);
                // Cells outside the month get no text, background or click handler.
                if (dayOfMonth == 0) {
                    cell.setText(null);
                    cell.setBackground(null);
                    cell.setOnClickListener(null);
                    cell.setClickable(false);
                    continue;
                }
                final CalendarDay day = CalendarDay.from(mMonth.getYear(), mMonth.getMonth(), dayOfMonth);
                cell.setText(DayFormatter.DEFAULT.format(day));
                cell.setTypeface(day.equals(mToday) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                // The selected day gets an oval in the selection color with white text; other days
                // take the title's text color.
                if (day.equals(mSelectedDate)) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(mSelectionColor);
                    cell.setBackground(circle);
                    cell.setTextColor(Color.WHITE);
                } else {
                    cell.setBackground(null);
                    cell.setTextColor(mTitle.getCurrentTextColor());
                }
                // Each bind sets a new handler, and it holds this cell's day.
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClicked(day);
                    }
                });
            }
        }
    }
}
