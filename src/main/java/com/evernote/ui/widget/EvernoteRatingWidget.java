/*
 * Builds a row of stars by inflating one layout a styled number of times (default five), and if
 * every child is Checkable numbers them from 1 and routes their clicks to one listener. A rating r
 * is shown by checking the first r children; getRating reads it back from the check states, while
 * setRating also records it in mCurrentRating and notifies an optional listener.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

public class EvernoteRatingWidget extends LinearLayout {

    public static final Logger LOGGER = Logger.getLogger(EvernoteRatingWidget.class);

    /**
     * Stays 0 when any child is not Checkable, which leaves the loops in getRating and setRating
     * with nothing to visit.
     */
    public int mStarsCount = 0;

    public int mCurrentRating = 0;

    public RatingChangeListener mChangeListener;

    public EvernoteRatingWidget(Context context) {
        this(context, null);
    }

    public EvernoteRatingWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvernoteRatingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EvernoteRatingWidget, defStyle, 0);
        // Index 0: star layout resource, index 1: number of stars
        int starId = ta.getResourceId(0, 0);
        int startCount = ta.getInt(1, 5);

        // A missing layout or a non-positive count inflates no stars, leaving childCount at 0.
        if (starId > 0 && startCount > 0) {
            for (int i = 0; i < startCount; ++i) {
                // Attach each inflated star directly to this layout
                inflater.inflate(starId, this, true);
            }
        }

        ta.recycle();

        boolean notCheckable = false;
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (!(child instanceof Checkable)) {
                notCheckable = true;
                LOGGER.error("EvernoteRatingWidget(): not all childrean are Checkable. will ignore children clicks");
                break;
            }
        }

        if (!notCheckable) {
            mStarsCount = childCount;
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                child.setOnClickListener(mItemClickListener);
                // The id doubles as the star's rating value, so clicking the third star asks for a
                // rating of 3.
                child.setId(i + 1); // Id's starts with 1
            }
        }
    }

    public int getRating() {
        // -1 marks a widget that is not visible.
        if (getVisibility() != View.VISIBLE) {
            return -1;
        }

        // Counts the checked prefix: with five stars and the first three checked, the loop returns
        // 3 at index 3.
        for (int i = 0; i < mStarsCount; ++i) {
            Checkable child = (Checkable) getChildAt(i);
            if (!child.isChecked()) {
                return i;
            }
        }

        return mStarsCount;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    public void setRating(int value, boolean ignoreChangeListener) {
        // Values above the star count are clamped, and a repeat of the current value returns
        // before touching the children or the listener.
        int starsValue = Math.min(value, mStarsCount);
        if (starsValue == mCurrentRating) {
            return;
        }

        boolean check = true;
        // Example: starsValue 2 with five stars checks indices 0 and 1, then unchecks 2 to 4.
        for (int i = 0; i < mStarsCount; ++i) {
            Checkable child = (Checkable) getChildAt(i);
            child.setChecked(check);
            if (i == starsValue - 1) {
                check = false; // From now on, uncheck everything
            }
        }

        int oldRate = mCurrentRating;
        mCurrentRating = starsValue;

        if (!ignoreChangeListener && mChangeListener != null) {
            mChangeListener.onRatingChanged(this, oldRate, starsValue);
        }
    }

    public final View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Example: with three stars checked, clicking star 3 gives 2 and clicking star 4 gives
            // 4; star 1 is never lowered.
            int starsValue = viewId;

            // Clicking again on the last checked star lowers the rating by one
            if (viewId > 1 && viewId == getRating()) {
                starsValue = viewId - 1;
            }

            setRating(starsValue, false);
        }
    };

    public void setRatingChangeListener(RatingChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    public interface RatingChangeListener {
        void onRatingChanged(EvernoteRatingWidget ratingWidget, int oldRate, int newRate);
    }
}
